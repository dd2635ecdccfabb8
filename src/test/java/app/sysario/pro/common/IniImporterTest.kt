/*
 * Checks IniImporter's parsing: how a Qt settings @ByteArray value is read, and which registered
 * hosts from an ini file are kept. It also checks the kept hosts' key padding, their target and
 * the manual host created for each.
 */
package app.sysario.pro.common

import app.sysario.pro.lib.Target
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IniImporterTest {
    private fun bytes(vararg values: Int) = values.map { it.toByte() }.toByteArray()

    @Test
    fun byteArrayEscapesLeadingHexAndBadEscapes() {
        // Covers the escapes \0 \a \t \n \r, a \x with one or two hex digits (\x5 stops at g), an
        // escaped quote, and surrounding quotes that are dropped.
        assertArrayEquals(bytes(0, 7, 9, 10, 13, 0x41, 0x05, 'g'.code, '"'.code, 'z'.code),
            IniImporter.parseQSettingsByteArray("\"@ByteArray(\\0\\a\\t\\n\\r\\x41\\x5g\\\"z)\""))
        // A leading @ makes the rest hex pairs. In the next case, the same digits without it are
        // kept as plain characters.
        assertArrayEquals(bytes(0x0a, 0x71, 0x23), IniImporter.parseQSettingsByteArray("@ByteArray(@0a7123)"))
        assertArrayEquals("0a7123".toByteArray() + bytes(0), IniImporter.parseQSettingsByteArray("@ByteArray(0a7123\\0)"))
        // A \x with no hex digit, or text without the @ByteArray( wrapper, gives null.
        assertNull(IniImporter.parseQSettingsByteArray("@ByteArray(\\xzz)"))
        assertNull(IniImporter.parseQSettingsByteArray("no byte array"))
    }

    @Test
    fun registeredHostRulesMacSizeKeyPaddingTargetsAndAutoCreatedManualHosts() {
        val ini = """
            [registered_hosts]
            1\server_mac=@ByteArray(0a0b0c0d0e)
            1\rp_regist_key=@ByteArray(000102030405060708090a0b0c0d0e0f)
            1\rp_key=@ByteArray(000102030405060708090a0b0c0d0e0f)
            2\server_mac=@ByteArray(0a0b0c0d0e02)
            2\rp_regist_key=@ByteArray(01020304)
            2\rp_key=AQIDBA==
            2\target=77
            2\ap_ssid=home
            3\server_mac=@ByteArray(0a0b0c0d0e03)
            3\rp_regist_key=@ByteArray(000102030405060708090a0b0c0d0e0f)
            3\rp_key=@ByteArray(000102030405060708090a0b0c0d0e0f)
            3\target=1234
            3\ap_name=My PS5
        """.trimIndent()
        val settings = IniImporter.parseIniToSettings(ini.byteInputStream())
        // 5-byte MAC dropped; unknown target with AP credentials is a PS4 and filtered out
        assertEquals(listOf(MacAddress(0x0a0b0c0d0e03L)), settings.registeredHosts.map { it.serverMac })
        assertEquals(Target.PS5_1, settings.registeredHosts[0].target)
        assertEquals(listOf(SerializedManualHost("0.0.0.0", MacAddress(0x0a0b0c0d0e03L))), settings.manualHosts)

        // Giving host 2 a new target and removing its AP entry keeps that host. Its 4-byte keys,
        // one in @ByteArray form and one in base64, both come back zero-padded to 16 bytes.
        val padded = IniImporter.parseIniToSettings(ini.replace("2\\target=77\n2\\ap_ssid=home", "2\\target=1000100").byteInputStream())
            .registeredHosts.first { it.serverMac == MacAddress(0x0a0b0c0d0e02L) }
        assertArrayEquals(bytes(1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), padded.rpRegistKey)
        assertArrayEquals(bytes(1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), padded.rpKey)
    }
}
