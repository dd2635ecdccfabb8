package app.sysario.pro.common

/**
 * A 48-bit MAC address held in the low bytes of [value]; equal addresses have equal values.
 */
data class MacAddress(val value: Long) {
    constructor(data: ByteArray) : this(data.also { require(it.size == 6) { "MAC address needs 6 bytes" } }
        .fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) })

    val data: ByteArray get() = ByteArray(6) { ((value shr (8 * (5 - it))) and 0xff).toByte() }

    override fun toString(): String = data.joinToString(":") { "%02x".format(it.toInt() and 0xff) }
}
