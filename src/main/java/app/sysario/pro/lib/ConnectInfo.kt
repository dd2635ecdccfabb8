/*
 * Carries what is needed to start a streaming session across a Parcel. writeToParcel flattens the
 * fields, including the video profile and its codec number, and CREATOR reads them back.
 */
package app.sysario.pro.lib

import android.os.Parcel
import android.os.Parcelable

/** Video settings for a session, from Preferences. */
data class ConnectVideoProfile(val width: Int, val height: Int, val maxFPS: Int, val bitrate: Int, val codec: Codec)

/** What a session needs to reach a registered console. */
class ConnectInfo(
    val ps5: Boolean,
    val host: String,
    val registKey: ByteArray,
    val morning: ByteArray,
    val videoProfile: ConnectVideoProfile,
    val hostPort: Int
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel exactly. A boolean goes as 1
     * or 0, and the codec as its number.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (ps5) 1 else 0)
        dest.writeString(host)
        dest.writeByteArray(registKey)
        dest.writeByteArray(morning)
        dest.writeInt(videoProfile.width)
        dest.writeInt(videoProfile.height)
        dest.writeInt(videoProfile.maxFPS)
        dest.writeInt(videoProfile.bitrate)
        dest.writeInt(videoProfile.codec.value)
        dest.writeInt(hostPort)
    }

    companion object CREATOR : Parcelable.Creator<ConnectInfo> {
        /**
         * The four profile ints are read as width, height, maxFPS and bitrate, in the order they
         * were written. A codec number that matches no Codec makes first throw
         * NoSuchElementException.
         */
        override fun createFromParcel(source: Parcel) = ConnectInfo(
            ps5 = source.readInt() != 0,
            host = source.readString()!!,
            registKey = source.createByteArray()!!,
            morning = source.createByteArray()!!,
            videoProfile = ConnectVideoProfile(source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                source.readInt().let { v -> Codec.values().first { it.value == v } }),
            hostPort = source.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<ConnectInfo>(size)
    }
}
