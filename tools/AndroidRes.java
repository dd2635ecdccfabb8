// Build-time helper for a Maven + Robolectric Android build without the Android SDK.
// Run by the pom (exec-maven-plugin) as a single-file Java program: java tools/AndroidRes.java key=value...
//  1. unpacks every AAR that maven-dependency-plugin copied to ${aars} (${testaars}): classes.jar + libs/*.jar -> ${classes} (${testclasses})
//  2. copies each AAR's res/ to ${work}/res/<aar>, rewriting what Debian's aapt (aapt1) rejects
//  3. runs aapt package against the API-29 framework-res.apk: resource apk + app R.java + R.txt
//  4. writes one R.java per library package from the AAR's own R.txt with ids from the merged R.txt
//  5. writes com/android/tools/test_config.properties for Robolectric's binary-resources mode
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
  static Map<String, String> opt = new HashMap<>();
  static Set<String> fwAttrs = new HashSet<>();
  static int maxApi;

  public static void main(String[] args) throws Exception {
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path aars = p("aars"), work = p("work"), mainClasses = p("classes"), gen = p("gen");
    Path manifest = p("manifest"), appRes = p("res"), testConfig = p("testconfig");
    String aapt = opt.getOrDefault("aapt", "aapt");
    String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    maxApi = Integer.parseInt(opt.getOrDefault("maxApi", "29"));
    if (!Files.exists(Paths.get(framework))) fail("missing " + framework + " (apt-get install -y aapt android-framework-res)");
    long t0 = System.currentTimeMillis();
    Files.createDirectories(work); Files.createDirectories(mainClasses); Files.createDirectories(gen);

    // framework attrs known to this aapt (API 29)
    for (String line : run(List.of(aapt, "dump", "resources", framework), true).split("\n")) {
      Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)").matcher(line);
      if (m.find()) fwAttrs.add(m.group(1));
    }

    // 1+2: unpack AARs, filter res
    List<Path> aarFiles = listAars(aars);
    Set<Path> testAars = new HashSet<>();
    if (opt.containsKey("testaars")) {                                     // test-only = in testaars but not in aars
      Set<Path> mainNames = aarFiles.stream().map(Path::getFileName).collect(Collectors.toSet());
      for (Path t : listAars(p("testaars"))) if (!mainNames.contains(t.getFileName())) { testAars.add(t); aarFiles.add(t); }
    }
    List<Path> resDirs = new ArrayList<>();
    Map<String, List<Path>> rtxtByPkg = new TreeMap<>();
    for (Path aar : aarFiles) {
      Path classes = testAars.contains(aar) ? p("testclasses") : mainClasses;
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = work.resolve("aar").resolve(name), done = dir.resolve(".unpacked");
      if (!Files.exists(done) || Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir); unzip(aar, dir, null);
        if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes, AndroidRes::keepClassEntry);
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
          for (Path j : s.filter(f -> f.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(j, classes, AndroidRes::keepClassEntry);
        }
        Path fres = work.resolve("res").resolve(name);
        deleteTree(fres);
        if (Files.isDirectory(dir.resolve("res"))) filterRes(dir.resolve("res"), fres);
        Files.writeString(done, "");
      }
      Path fres = work.resolve("res").resolve(name);
      if (Files.isDirectory(fres) && hasFiles(fres)) resDirs.add(fres);
      Path rtxt = dir.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(dir.resolve("AndroidManifest.xml"))) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find()) rtxtByPkg.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(rtxt);
      }
    }

    // 3: aapt package (two passes when the sources carry a committed R.java with fixed ids)
    String appPkg = matchOne(Files.readString(manifest), "package=\"([^\"]+)\"");
    Path aaptManifest = work.resolve("AndroidManifest.xml");
    Files.writeString(aaptManifest, dropUnknownAndroidAttrs(Files.readString(manifest)));
    Path rOut = work.resolve("r"); deleteTree(rOut); Files.createDirectories(rOut);
    Path apk = work.resolve("resources.ap_");
    Path committedR = p("srcjava").resolve(appPkg.replace('.', '/')).resolve("R.java");
    List<Path> sdirs = new ArrayList<>();
    if (Files.isDirectory(appRes)) sdirs.add(appRes);
    sdirs.addAll(resDirs);
    if (Files.exists(committedR)) {
      // pass 1: everything but the app's public.xml -> names and types of all resources
      Path appNoPublic = work.resolve("app-res-nopublic"); deleteTree(appNoPublic);
      copyTree(appRes, appNoPublic, f -> !f.getFileName().toString().equals("public.xml"));
      List<Path> pass1 = new ArrayList<>(sdirs); pass1.set(0, appNoPublic);
      Path p1 = work.resolve("pass1"); deleteTree(p1); Files.createDirectories(p1);
      aapt(aapt, framework, aaptManifest, pass1, null, p1, p1);
      Path pins = work.resolve("pins"); deleteTree(pins);
      writePins(committedR, appRes, readSymbols(p1.resolve("R.txt")), pins.resolve("values").resolve("public.xml"));
      sdirs.add(0, pins);
    }
    aapt(aapt, framework, aaptManifest, sdirs, apk, rOut, work);

    // merged symbol table
    Map<String, String> ids = readSymbols(work.resolve("R.txt"));

    // app R: generated by aapt unless the sources already contain one (then compare ids)
    Path appR = rOut.resolve(appPkg.replace('.', '/')).resolve("R.java");
    Path genAppR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
    if (Files.exists(committedR)) {
      Files.deleteIfExists(genAppR);
      checkCommittedR(committedR, ids, work.resolve("R.txt"));
    } else {
      Files.createDirectories(genAppR.getParent());
      Files.copy(appR, genAppR, StandardCopyOption.REPLACE_EXISTING);
    }

    // 4: library R classes
    int missing = 0;
    for (Map.Entry<String, List<Path>> e : rtxtByPkg.entrySet()) {
      if (e.getKey().equals(appPkg)) continue;
      missing += writeLibraryR(e.getKey(), e.getValue(), ids, gen);
    }

    // 5: Robolectric build-system properties
    Files.createDirectories(testConfig.getParent());
    Files.writeString(testConfig, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_custom_package=" + appPkg + "\n");
    System.out.printf("[AndroidRes] %d AARs, %d res dirs, %d library R classes, %d unresolved library symbols, %d ms%n",
        aarFiles.size(), resDirs.size(), rtxtByPkg.size(), missing, System.currentTimeMillis() - t0);
  }

  static List<Path> listAars(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return new ArrayList<>();
    try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
  }
  static Path p(String k) { if (!opt.containsKey(k)) fail("missing option " + k); return Paths.get(opt.get(k)); }
  static void fail(String msg) { System.err.println("[AndroidRes] ERROR: " + msg); System.exit(1); }
  static String matchOne(String s, String re) { Matcher m = Pattern.compile(re).matcher(s); if (!m.find()) fail("no match " + re); return m.group(1); }

  static boolean keepClassEntry(String n) {
    return !n.equals("module-info.class") && !n.startsWith("META-INF/versions/") && !n.endsWith("/module-info.class")
        && !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/.*\\.(SF|RSA|DSA)");
  }

  // ---- resource filtering: make AAR res acceptable to aapt1 + API-29 framework ----
  static final Pattern VQ = Pattern.compile("-v(\\d+)(?:-|$)");
  static void filterRes(Path src, Path dst) throws IOException {
    Map<String, String> macros = new HashMap<>();
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    for (Path f : files) if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
      Matcher m = macro.matcher(Files.readString(f)); while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : files) {
      String dirName = f.getParent().getFileName().toString();
      Matcher vm = VQ.matcher(dirName);
      if (vm.find() && Integer.parseInt(vm.group(1)) > maxApi) continue;   // e.g. values-v31, color-v31
      Path out = dst.resolve(src.relativize(f).toString());
      Files.createDirectories(out.getParent());
      if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
      String s = Files.readString(f);
      s = macro.matcher(s).replaceAll("");
      s = Pattern.compile("@macro/([\\w.]+)").matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
      if (dirName.startsWith("values")) {
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
        s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
        s = Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>").matcher(s).replaceAll(m -> fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
        s = Pattern.compile("<item name=\"android:(\\w+)\">[^<]*</item>").matcher(s).replaceAll(m -> fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
      } else {
        s = s.replace("\"@id/", "\"@+id/");
        s = dropUnknownAndroidAttrs(s);
      }
      Files.writeString(out, s);
    }
  }
  static String dropUnknownAndroidAttrs(String s) {
    return Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(s)
        .replaceAll(m -> fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
  }

  // ---- library R.java from the AAR's R.txt, ids from the merged table ----
  static int writeLibraryR(String pkg, List<Path> rtxts, Map<String, String> ids, Path gen) throws IOException {
    Map<String, Map<String, String>> fields = new TreeMap<>();             // type -> name -> value
    Map<String, List<String[]>> styleables = new TreeMap<>();              // styleable -> [attrName, id]
    int missing = 0;
    for (Path rtxt : rtxts) {
      String curName = null; String[] curArr = null;
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        if (f.length < 4) continue;
        if (f[0].equals("int[]")) {
          curName = f[2];
          String body = f[3].replaceAll("[{}\\s]", "");
          curArr = body.isEmpty() ? new String[0] : body.split(",");
          styleables.putIfAbsent(curName, new ArrayList<>());
        } else if (f[1].equals("styleable")) {
          if (curName == null || !f[2].startsWith(curName + "_")) continue;
          String attr = f[2].substring(curName.length() + 1);
          String orig = curArr[Integer.parseInt(f[3].trim())];
          String id;
          if (Long.decode(orig) >>> 24 == 0x01) id = orig;                   // framework attr: real id (even if > API 29)
          else { id = ids.get("attr/" + attr); if (id == null) { missing++; continue; } }
          List<String[]> l = styleables.get(curName);
          if (l.stream().noneMatch(x -> x[0].equals(attr))) l.add(new String[] {attr, id});
        } else {
          String id = ids.get(f[1] + "/" + f[2]);
          if (id == null) { missing++; id = "0"; }
          fields.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], id);
        }
      }
    }
    StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java */\npackage " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, Map<String, String>> t : fields.entrySet()) {
      sb.append("  public static final class ").append(t.getKey()).append(" {\n");
      for (Map.Entry<String, String> e : t.getValue().entrySet())
        sb.append("    public static int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
      sb.append("  }\n");
    }
    if (!styleables.isEmpty()) {
      sb.append("  public static final class styleable {\n");
      for (Map.Entry<String, List<String[]>> s : styleables.entrySet()) {
        List<String[]> l = new ArrayList<>(s.getValue());
        l.sort(Comparator.comparingLong(x -> Long.decode(x[1])));
        sb.append("    public static int[] ").append(s.getKey()).append(" = { ")
          .append(l.stream().map(x -> x[1]).collect(Collectors.joining(", "))).append(" };\n");
        for (int i = 0; i < l.size(); i++)
          sb.append("    public static int ").append(s.getKey()).append('_').append(l.get(i)[0]).append(" = ").append(i).append(";\n");
      }
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
    return missing;
  }


  static void aapt(String aapt, String framework, Path manifest, List<Path> sdirs, Path apk, Path javaOut, Path rtxtDir) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
        "-M", manifest.toString(), "-I", framework, "-J", javaOut.toString(), "--output-text-symbols", rtxtDir.toString()));
    if (apk != null) { cmd.add("-F"); cmd.add(apk.toString()); }
    if (apk != null && opt.containsKey("assets") && Files.isDirectory(p("assets"))) { cmd.add("-A"); cmd.add(p("assets").toString()); }
    for (Path d : sdirs) { cmd.add("-S"); cmd.add(d.toString()); }
    run(cmd, false);
  }

  /** type/name -> 0x7f... from an aapt R.txt (styleables skipped) */
  static Map<String, String> readSymbols(Path rtxt) throws IOException {
    Map<String, String> ids = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4 && f[0].equals("int") && !f[1].equals("styleable")) ids.put(f[1] + "/" + f[2], f[3]);
    }
    return ids;
  }

  /** fields of the committed R.java: type -> name -> id */
  static Map<String, Map<String, Long>> readCommittedR(Path r) throws IOException {
    Map<String, Map<String, Long>> out = new TreeMap<>();
    String type = null;
    Pattern cls = Pattern.compile("class (\\w+)\\s*\\{"), fld = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
    for (String line : Files.readAllLines(r)) {
      Matcher c = cls.matcher(line); if (c.find() && !c.group(1).equals("R")) type = c.group(1);
      Matcher m = fld.matcher(line);
      if (m.find() && type != null && !type.equals("styleable"))
        out.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), Long.decode(m.group(2)) & 0xffffffffL);
    }
    return out;
  }

  /** public.xml pinning every committed id, plus one anchor per remaining type so that no type but attr lands in slot 0x01
   *  (aapt1 aborts with "First type is not attr!" when type 0x01 exists and is not attr). */
  static void writePins(Path committedR, Path appRes, Map<String, String> all, Path out) throws IOException {
    Set<String> declared = new HashSet<>();   // already in the app's own public.xml
    Map<String, Integer> typeIds = new TreeMap<>();
    if (Files.isDirectory(appRes)) try (Stream<Path> s = Files.walk(appRes)) {
      for (Path f : s.filter(x -> x.getFileName().toString().equals("public.xml")).collect(Collectors.toList())) {
        Matcher m = Pattern.compile("<public\\s+type=\"(\\w+)\"\\s+name=\"([^\"]+)\"\\s+id=\"(0x[0-9a-fA-F]+)\"").matcher(Files.readString(f));
        while (m.find()) { declared.add(m.group(1) + "/" + m.group(2)); typeIds.put(m.group(1), (int) ((Long.decode(m.group(3)) >> 16) & 0xff)); }
      }
    }
    Map<String, String> styleNames = new HashMap<>();   // R's AppTheme_NoActionBar -> the resource AppTheme.NoActionBar
    if (Files.isDirectory(appRes)) try (Stream<Path> st = Files.walk(appRes)) {
      for (Path f : st.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
        while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
      }
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated by tools/AndroidRes.java from the committed R.java -->\n<resources>\n");
    int pinned = 0, stale = 0, unpinnable = 0;
    for (Map.Entry<String, Map<String, Long>> t : readCommittedR(committedR).entrySet()) {
      for (Map.Entry<String, Long> e : t.getValue().entrySet()) {
        String key = t.getKey() + "/" + e.getKey();
        if (!all.containsKey(key)) { stale++; continue; }            // field without a resource: nothing to pin
        int typeId = (int) ((e.getValue() >> 16) & 0xff);
        if (typeId == 1 && !t.getKey().equals("attr")) { unpinnable++; continue; }   // aapt1: type 0x01 must be attr
        typeIds.put(t.getKey(), typeId);
        if (declared.contains(key)) continue;
        String name = t.getKey().equals("style") ? styleNames.getOrDefault(e.getKey(), e.getKey()) : e.getKey();
        sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", t.getKey(), name, e.getValue()));
        pinned++;
      }
    }
    Set<Integer> used = new HashSet<>(typeIds.values());
    int next = 2, anchors = 0;
    Map<String, String> firstName = new TreeMap<>();
    for (String key : all.keySet()) { String[] tn = key.split("/", 2); firstName.putIfAbsent(tn[0], tn[1]); }
    for (Map.Entry<String, String> t : firstName.entrySet()) {
      if (typeIds.containsKey(t.getKey())) continue;
      if (t.getKey().equals("attr") && !used.contains(1)) { used.add(1); typeIds.put("attr", 1); continue; }
      while (used.contains(next)) next++;
      used.add(next); typeIds.put(t.getKey(), next);
      // anchor the type with one of its entries at index 0; the other entries fill the free indexes
      sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\" />%n", t.getKey(), t.getValue(), next));
      anchors++;
    }
    sb.append("</resources>\n");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
    // aapt1 checks public ids before it sees the @+id/ of layouts: declare every pinned id as a value (as apktool does)
    StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    Set<String> idNames = new TreeSet<>();
    for (String k : declared) if (k.startsWith("id/")) idNames.add(k.substring(3));
    readCommittedR(committedR).getOrDefault("id", Map.of()).keySet().stream().filter(n -> all.containsKey("id/" + n)).forEach(idNames::add);
    for (String n : idNames) idx.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
    Files.writeString(out.resolveSibling("ids.xml"), idx.append("</resources>\n").toString());
    System.out.printf("[AndroidRes] pins: %d committed ids, %d committed fields without a resource, %d type anchors%n", pinned, stale, anchors);
    if (unpinnable > 0) System.out.printf("[AndroidRes] WARNING: %d committed ids use type 0x01 for a type other than attr; aapt1 cannot reproduce them%n", unpinnable);
  }

  static void copyTree(Path src, Path dst, Filter2 keep) throws IOException {
    if (!Files.isDirectory(src)) return;
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        if (!keep.keep(f)) continue;
        Path o = dst.resolve(src.relativize(f).toString()); Files.createDirectories(o.getParent()); Files.copy(f, o);
      }
    }
  }
  interface Filter2 { boolean keep(Path p); }

  // ---- committed app R: every 'public static int name = value' must match the resource table ----
  static void checkCommittedR(Path r, Map<String, String> ids, Path rtxt) throws IOException {
    int ok = 0; List<String> bad = new ArrayList<>();
    for (Map.Entry<String, Map<String, Long>> t : readCommittedR(r).entrySet())
      for (Map.Entry<String, Long> e : t.getValue().entrySet()) {
        String want = ids.get(t.getKey() + "/" + e.getKey());
        if (want == null) continue;                                  // stale field: no such resource
        if (Long.decode(want).longValue() == e.getValue().longValue()) ok++;
        else if (((e.getValue() >> 16) & 0xff) == 1 && !t.getKey().equals("attr"))
          System.out.println("[AndroidRes]   WARNING unpinnable (type 0x01) " + t.getKey() + "/" + e.getKey() + " committed=0x" + Long.toHexString(e.getValue()) + " table=" + want);
        else bad.add(t.getKey() + "/" + e.getKey() + " committed=0x" + Long.toHexString(e.getValue()) + " table=" + want);
      }
    // styleable arrays of the committed R vs the table
    Map<String, String> tableArrays = new HashMap<>();
    for (String line : Files.readAllLines(rtxt)) if (line.startsWith("int[] styleable ")) {
      String[] f = line.split(" ", 4); tableArrays.put(f[2], f[3].replaceAll("[{}\\s]", ""));
    }
    Map<String, Long> attrs = readCommittedR(r).getOrDefault("attr", Map.of());   // {R.attr.x, ...} -> numbers
    Matcher m = Pattern.compile("static (?:final )?int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\}").matcher(Files.readString(r));
    while (m.find()) {
      String want = tableArrays.get(m.group(1));
      if (want == null) continue;
      String have = Arrays.stream(m.group(2).split(",")).map(String::trim).filter(x -> !x.isEmpty())
          .map(x -> String.format("0x%08x", (x.startsWith("R.attr.") ? attrs.get(x.substring(7)) : Long.decode(x)) & 0xffffffffL)).collect(Collectors.joining(","));
      if (have.equals(want)) ok++; else bad.add("styleable/" + m.group(1) + " committed={" + have + "} table={" + want + "}");
    }
    System.out.println("[AndroidRes] committed R.java: " + ok + " ids/arrays match the resource table, " + bad.size() + " do not");
    bad.stream().limit(20).forEach(b -> System.out.println("[AndroidRes]   mismatch " + b));
    if (!bad.isEmpty() && Boolean.parseBoolean(opt.getOrDefault("strictR", "true")))
      fail("committed R.java ids differ from the resource table");
  }

  // ---- utilities ----
  static String run(List<String> cmd, boolean quiet) throws Exception {
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    if (rc != 0) { System.err.println(out); fail("command failed (" + rc + "): " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())) + " ..."); }
    if (!quiet && !out.isBlank()) for (String l : out.split("\n")) if (!l.isBlank()) System.out.println("[aapt] " + l);
    return out;
  }
  interface Filter { boolean keep(String name); }
  static void unzip(Path zip, Path dest, Filter f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || (f != null && !f.keep(e.getName()))) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest.normalize())) continue;
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static boolean hasFiles(Path d) throws IOException { try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); } }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
