package app.sysario.pro.lib

import app.sysario.pro.common.MacAddress

/** What registration with a console needs. */
data class RegistInfo(val host: String, val target: Target, val broadcast: Boolean, val psnAccountId: ByteArray, val pin: Int) : java.io.Serializable

/** What a console hands out on registration. */
class RegistHost(
    val target: Target,
    val serverMac: MacAddress,
    val serverNickname: String,
    val rpRegistKey: ByteArray,
    val rpKeyType: Int,
    val rpKey: ByteArray
)

/** Registration through the native library; null when the console refuses. */
object Regist {
    fun start(info: RegistInfo): RegistHost? {
        val result = ChiakiNative.registStart(if (info.broadcast) "255.255.255.255" else info.host, info.psnAccountId, info.pin, info.target.isPS5)
            ?: return null
        return RegistHost(info.target, MacAddress(result[0]), String(result[1]), result[2], 2, result[3])
    }
}
