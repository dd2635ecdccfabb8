// Stand-in for the crash server (not the real one): a UDP receiver on loopback that prints each
// crash report it gets, one line each. Run: java stubs/CrashReceiver.java [port, default 12420]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class CrashReceiver {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 12420;
    try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
      System.out.println("listening on " + socket.getLocalPort());
      byte[] buffer = new byte[65536];
      while (true) {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        System.out.println("crash report " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
      }
    }
  }
}
