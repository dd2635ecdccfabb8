package app.sysario.pro.common

import android.util.Base64
import android.util.Log
import app.sysario.pro.lib.Target
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

object IniImporter {
    private fun isDigitOrHex(c: Char): Boolean {
        return c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F'
    }
    
    /**
     * Parses a QSettings ByteArray format string (@ByteArray(...)) into a ByteArray.
     * Handles escape sequences like \0, \n, \xN, \xNN, etc.
     * Other characters are stored as single bytes (Latin-1).
     */
    fun parseQSettingsByteArray(value: String): ByteArray? {
        // Remove quotes if present
        var trimmedValue = value.trim().removeSurrounding("\"")
        
        // Fix double @ in ByteArray patterns
        // Replace @ByteArray(@ with @ByteArray(
        trimmedValue = trimmedValue.replace("@ByteArray((@", "@ByteArray(")
        // This runs after the "((@" replacement, so both the "((@" and "(@" prefixes reduce to a
        // single "@ByteArray(".
        if (trimmedValue.contains("@ByteArray(@")) {
            trimmedValue = trimmedValue.replace("@ByteArray(@", "@ByteArray(")
        }
        
        // Try ByteArray pattern
        val matcher = BYTE_ARRAY_PATTERN.matcher(trimmedValue)
        if (!matcher.matches()) {
            Log.w("IniImporter", "Failed to match ByteArray pattern for value (length: ${value.length})")
            return null
        }
        
        val content = matcher.group(1) ?: return null
        Log.d("IniImporter", "ByteArray content length: ${content.length} chars")
        
        // First, check if content is hex digits only (like "0a7123798a46f180...")
        // and parse it as a hex string. Hex digits followed by anything else are raw characters,
        // such as an ASCII registration key padded with \0.
        val bytes = mutableListOf<Byte>()
        var contentStartIdx = 0
        
        // Check if starts with hex digit pair (not escape sequence)
        if (content.length > 2 && isDigitOrHex(content[0]) && isDigitOrHex(content[1]) && content[0] != '\\') {
            var nonHexEnd = 0
            while (nonHexEnd < content.length && isDigitOrHex(content[nonHexEnd])) {
                nonHexEnd++
            }
            // If the whole content is hex digits, parse as hex string (like "0a7123...")
            if (nonHexEnd == content.length) {
                // Parse the hex string
                var hexIdx = 0
                // Pairs are taken only while both digits lie inside the run, so hexIdx ends on the
                // first digit not consumed.
                while (hexIdx + 1 < nonHexEnd) {
                    val hexPair = content.substring(hexIdx, hexIdx + 2)
                    val byteValue = hexPair.toIntOrNull(16)
                    if (byteValue != null && byteValue <= 0xff) {
                        bytes.add(byteValue.toByte())
                        hexIdx += 2
                    } else {
                        break
                    }
                }
                contentStartIdx = hexIdx
            }
        }
        
        // Parse the remaining content for escape sequences:
        // \0 = 0, \a = 7 (BEL), \b = 8 (BS), \t = 9 (TAB), \n = 10 (LF), \v = 11 (VT), \f = 12 (FF), \r = 13 (CR)
        // \xN or \xNN = hex value; any other escaped character is taken as is
        var i = contentStartIdx
        while (i < content.length) {
            // A backslash in the last position has no following character, so it is stored as the
            // byte 0x5C.
            if (content[i] == '\\' && i + 1 < content.length) {
                val nextChar = content[i + 1]
                when (nextChar) {
                    'x' -> {
                        // Hex escape: \xN or \xNN
                        if (i + 2 < content.length) {
                            // The two-digit form is tried first. "\x41" gives 0x41, while "\x5g"
                            // gives 0x05 and leaves 'g' for the next pass.
                            if (i + 3 < content.length && isDigitOrHex(content[i + 2]) && isDigitOrHex(content[i + 3])) {
                                // Two-digit hex: \xNN
                                val hexStr = content.substring(i + 2, i + 4)
                                val byteValue = hexStr.toIntOrNull(16) ?: return null
                                bytes.add(byteValue.toByte())
                                i += 4 // Skip \, x, and two hex digits
                            } else if (isDigitOrHex(content[i + 2])) {
                                // Single-digit hex: \xN, padded to two digits
                                val hexStr = content.substring(i + 2, i + 3)
                                val paddedHex = hexStr.padStart(2, '0')
                                val byteValue = paddedHex.toIntOrNull(16) ?: return null
                                bytes.add(byteValue.toByte())
                                i += 3 // Skip \, x, and one hex digit
                            } else {
                                // One bad escape rejects the whole value, not just that byte.
                                return null // Invalid hex escape
                            }
                        } else {
                            return null // \x at end of string
                        }
                    }
                    '0' -> {
                        bytes.add(0.toByte())
                        i += 2 // Skip backslash and 0
                    }
                    'a' -> {
                        bytes.add(7.toByte())
                        i += 2 // Skip backslash and a
                    }
                    'b' -> {
                        bytes.add(8.toByte())
                        i += 2 // Skip backslash and b
                    }
                    't' -> {
                        bytes.add(9.toByte())
                        i += 2 // Skip backslash and t
                    }
                    'n' -> {
                        bytes.add(10.toByte())
                        i += 2 // Skip backslash and n
                    }
                    'v' -> {
                        bytes.add(11.toByte())
                        i += 2 // Skip backslash and v
                    }
                    'f' -> {
                        bytes.add(12.toByte())
                        i += 2 // Skip backslash and f
                    }
                    'r' -> {
                        bytes.add(13.toByte())
                        i += 2 // Skip backslash and r
                    }
                    else -> {
                        // Unknown escape, just add the character (Latin-1)
                        bytes.add(nextChar.code.toByte())
                        i += 2 // Skip backslash and character
                    }
                }
            } else {
                // Regular character, add as Latin-1
                bytes.add(content[i].code.toByte())
                i++
            }
        }
        
        // "@ByteArray()" gives an empty array, not null, so callers must check the size
        // themselves.
        val result = bytes.toByteArray()
        Log.d("IniImporter", "Parsed ByteArray: ${result.size} bytes")
        return result
    }
    
    /**
     * Parse INI file and return SerializedSettings.
     */
    @Throws(IOException::class)
    fun parseIniToSettings(inputStream: InputStream): SerializedSettings {
        try {
            // Read the INI file content
            val content = inputStream.bufferedReader(Charsets.UTF_8).readText()
            
            // Parse INI format
            // Format: [registered_hosts] / [manual_hosts] sections with N\field keys
            val lines = content.lines()
            // Key lines are ignored until a section header is seen. Section names are compared
            // exactly and are not trimmed inside the brackets.
            var currentSection: String? = null
            val registeredHostsMap = mutableMapOf<Int, MutableMap<String, String>>()
            val manualHostsMap = mutableMapOf<Int, MutableMap<String, String>>()
            
            for (line in lines) {
                val trimmed = line.trim()
                if (trimmed.isEmpty()) continue
                
                // Check for section header
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    currentSection = trimmed.substring(1, trimmed.length - 1)
                    continue
                }
                
                // Check for key=value
                val equalsIndex = trimmed.indexOf('=')
                // The line is split at the first '=', so values may themselves contain '=' (for
                // example Base64 padding). Lines without '=' or starting with '=' are skipped.
                if (equalsIndex > 0) {
                    val key = trimmed.substring(0, equalsIndex).trim()
                    // Strip quotes from value (QSettings exports wrap values in quotes)
                    var value = trimmed.substring(equalsIndex + 1).trim()
                    // Remove surrounding quotes if present
                    value = value.removeSurrounding("\"")
                    
                    // Parse keys like "N\server_nickname" within the section
                    if (currentSection == "registered_hosts") {
                        // Only keys of the form "<number>\<field>" are kept. The field name is
                        // everything after the first backslash, so it may contain more
                        // backslashes.
                        val backslashIndex = key.indexOf('\\')
                        if (backslashIndex > 0) {
                            val hostNumStr = key.substring(0, backslashIndex)
                            val hostNum = hostNumStr.toIntOrNull()
                            if (hostNum != null) {
                                val fieldName = key.substring(backslashIndex + 1)
                                // If the same key repeats, the later value overwrites the earlier
                                // one. Map order follows the first appearance of each host number,
                                // not numeric order.
                                registeredHostsMap.getOrPut(hostNum) { mutableMapOf() }[fieldName] = value
                            }
                        }
                    } else if (currentSection == "manual_hosts") {
                        val backslashIndex = key.indexOf('\\')
                        if (backslashIndex > 0) {
                            val hostNumStr = key.substring(0, backslashIndex)
                            val hostNum = hostNumStr.toIntOrNull()
                            if (hostNum != null) {
                                val fieldName = key.substring(backslashIndex + 1)
                                manualHostsMap.getOrPut(hostNum) { mutableMapOf() }[fieldName] = value
                            }
                        }
                    }
                }
            }
            
            // Parse registered hosts first (needed for filtering manual hosts)
            // Parse all, then deduplicate by MAC (keep first occurrence)
            val allRegisteredHostsWithMacList = registeredHostsMap.mapNotNull { (hostNum, fields) ->
                parseRegisteredHost(hostNum, fields)
            }
            
            // Deduplicate by MAC address - keep first occurrence
            val allRegisteredHostsWithMac = allRegisteredHostsWithMacList
                .groupBy { it.first }  // Group by MAC
                .mapValues { (mac, entries) ->
                    if (entries.size > 1) {
                        Log.w("IniImporter", "Found ${entries.size} duplicate entries for MAC $mac, keeping the first one (nickname: ${entries.first().second.serverNickname})")
                    }
                    entries.first().second  // Take first entry
                }
            
            // Parse manual hosts; a registered manual host points to a registered host by MAC.
            // If that registered host is missing, only a warning is printed.
            val manualHosts = manualHostsMap.entries.mapNotNull { (hostNum, fields) ->
                try {
                    // A manual host without a host field is dropped.
                    val host = fields["host"] ?: return@mapNotNull null
                    val registeredStr = fields["registered"]
                    // Only the exact string "true" counts as registered. "True" or "1" leaves
                    // serverMac null.
                    val registered = registeredStr == "true"
                    val registeredMacStr = fields["registered_mac"]
                    
                    // Parse MAC address only if the host is registered and registered_mac exists
                    val serverMac = if (registeredMacStr != null && registered) {
                        val macBytes = parseQSettingsByteArray(registeredMacStr)
                        // A bad or missing MAC keeps the manual host but detaches it from any
                        // registered host.
                        if (macBytes != null && macBytes.size == 6) {
                            MacAddress(macBytes).also {
                                val hexStr = macBytes.joinToString(" ") { "%02x".format(it.toInt() and 0xFF) }
                                Log.d("IniImporter", "Manual host #$hostNum: $host -> MAC $it (bytes: $hexStr, original: $registeredMacStr)")
                            }
                        } else {
                            Log.w("IniImporter", "Manual host #$hostNum: $host has invalid MAC bytes (size: ${macBytes?.size})")
                            null
                        }
                    } else {
                        Log.d("IniImporter", "Manual host #$hostNum: $host is not registered (registered=$registeredStr)")
                        null
                    }
                    
                    SerializedManualHost(
                        host = host,
                        serverMac = serverMac
                    )
                } catch (e: Exception) {
                    Log.e("IniImporter", "Failed to parse manual host: ${e.message}", e)
                    null
                }
            }
            
            // Log all registered host MACs for debugging
            Log.d("IniImporter", "Registered hosts MACs: ${allRegisteredHostsWithMac.keys.map { it.toString() }}")
            Log.d("IniImporter", "Manual hosts referenced MACs: ${manualHosts.mapNotNull { it.serverMac }.map { it.toString() }}")
            
            // Check if any referenced MACs are missing from registered hosts
            val referencedMacs = manualHosts.mapNotNull { it.serverMac }.toSet()
            // This is a diagnostic only. Manual hosts that point to an unknown MAC are still kept.
            for (referencedMac in referencedMacs) {
                if (!allRegisteredHostsWithMac.containsKey(referencedMac)) {
                    Log.w("IniImporter", "Warning: Manual host references MAC $referencedMac, but no registered host found with this MAC")
                }
            }
            
            // Filter registered hosts to only include PS5 (exclude PS4)
            // We include ALL PS5 registered hosts (even if not referenced by manual hosts)
            // so they can be added to the list
            val registeredHostsWithMac = allRegisteredHostsWithMac.filter { (mac, host) ->
                val isPS5 = host.target == Target.PS5_1 || host.target == Target.PS5_UNKNOWN
                if (!isPS5) {
                    Log.d("IniImporter", "Excluding PS4 registered host: ${host.serverNickname} with MAC $mac (target: ${host.target})")
                } else {
                    val isReferenced = referencedMacs.contains(mac)
                    Log.d("IniImporter", "Including PS5 registered host: ${host.serverNickname} with MAC $mac (referenced: $isReferenced)")
                }
                isPS5
            }
            
            // Convert to list, preserving original order from INI file
            val registeredHosts = registeredHostsWithMac.values.toList()
            
            // All manual hosts are kept; only the reason is logged
            val filteredManualHosts = manualHosts.filter { manualHost ->
                val manualHostMac = manualHost.serverMac
                // Every branch returns true, so the resulting list equals manualHosts. The
                // branches differ only in the reason they log. The PS5 check comes before
                // containsKey, so the PS4 branch sees only non-PS5 entries.
                when {
                    // If manual host has no registered MAC, keep it (unregistered hosts are always kept)
                    manualHostMac == null -> {
                        Log.d("IniImporter", "Keeping manual host without registered MAC: ${manualHost.host}")
                        true
                    }
                    // If registered host with this MAC exists and is PS5, keep it
                    registeredHosts.any { it.serverMac == manualHostMac } -> {
                        Log.d("IniImporter", "Keeping manual host with PS5 registered MAC: ${manualHost.host} -> $manualHostMac")
                        true
                    }
                    // If registered host with this MAC exists but is PS4, keep it as well
                    allRegisteredHostsWithMac.containsKey(manualHostMac) -> {
                        Log.d("IniImporter", "Keeping manual host with PS4 registered MAC: ${manualHost.host} -> $manualHostMac")
                        true
                    }
                    // If registered host with this MAC is missing, keep it
                    else -> {
                        Log.d("IniImporter", "Keeping manual host with non-existent registered MAC: ${manualHost.host} -> $manualHostMac")
                        true
                    }
                }
            }
            
            // Auto-create manual hosts for PS5 registered hosts that don't have one
            val existingManualHostMacs = filteredManualHosts.mapNotNull { it.serverMac }.toSet()
            // Only PS5 hosts reach this point. For example, with 3 PS5 registered hosts of which 1
            // is referenced, 2 entries are created.
            val registeredHostsWithoutManualHost = registeredHosts.filter { host ->
                host.serverMac !in existingManualHostMacs
            }
            val autoCreatedManualHosts = registeredHostsWithoutManualHost.map { host ->
                // Use default hostname - user will need to update it
                val defaultHost = "0.0.0.0"  // Placeholder, user should update this
                Log.d("IniImporter", "Auto-creating manual host for registered host: ${host.serverNickname} (MAC: ${host.serverMac})")
                SerializedManualHost(
                    host = defaultHost,
                    serverMac = host.serverMac
                )
            }
            
            // Combine manual hosts from INI and auto-created ones
            val allManualHosts = filteredManualHosts + autoCreatedManualHosts
            
            Log.i("IniImporter", "Imported ${registeredHosts.size} PS5 registered hosts (filtered from ${allRegisteredHostsWithMac.size})")
            Log.i("IniImporter", "Manual hosts: ${filteredManualHosts.size} from INI + ${autoCreatedManualHosts.size} auto-created = ${allManualHosts.size} total")
            
            return SerializedSettings(
                registeredHosts = registeredHosts,
                manualHosts = allManualHosts
            )
        } catch (e: Exception) {
            Log.e("IniImporter", "Failed to parse INI: ${e.message}", e)
            throw IOException("Failed to parse INI file: ${e.message}", e)
        }
    }
    
    private fun parseRegisteredHost(hostNum: Int, fields: Map<String, String>): Pair<MacAddress, SerializedRegisteredHost>? {
        try {
            // Parse server_mac (QSettings ByteArray format)
            val serverMacStr = fields["server_mac"] ?: ""
            val serverMacBytes = parseQSettingsByteArray(serverMacStr)
            
            if (serverMacBytes == null) {
                Log.w("IniImporter", "Registered host #$hostNum: failed to parse server_mac: $serverMacStr")
                return null
            }
            
            // Only 6-byte MACs are accepted. Any other size drops the host rather than padding it.
            if (serverMacBytes.size != 6) {
                Log.w("IniImporter", "Registered host #$hostNum: server_mac has wrong size: ${serverMacBytes.size}, expected 6")
                return null
            }
            
            val serverMac = MacAddress(serverMacBytes).also {
                val hexStr = serverMacBytes.joinToString(" ") { "%02x".format(it.toInt() and 0xFF) }
                Log.d("IniImporter", "Registered host #$hostNum: ${fields["server_nickname"]} -> MAC $it (bytes: $hexStr, original: $serverMacStr)")
            }
            
            // Parse rp_regist_key (QSettings ByteArray format)
            val rpRegistKeyStr = fields["rp_regist_key"] ?: ""
            var rpRegistKeyBytes = parseQSettingsByteArray(rpRegistKeyStr)
            
            // Try base64 fallback if ByteArray parsing failed
            if (rpRegistKeyBytes == null) {
                try {
                    // Base64.decode throws on malformed input. An empty decode result is also
                    // treated as a failure, so the host is then dropped.
                    rpRegistKeyBytes = Base64.decode(rpRegistKeyStr.trim(), Base64.DEFAULT).takeIf { it.isNotEmpty() }
                    if (rpRegistKeyBytes != null) {
                        Log.d("IniImporter", "Registered host #$hostNum: rp_regist_key parsed as Base64: ${rpRegistKeyBytes.size} bytes")
                    }
                } catch (e: Exception) {
                    Log.w("IniImporter", "Registered host #$hostNum: failed to parse rp_regist_key as Base64", e)
                }
            }
            
            if (rpRegistKeyBytes == null) {
                Log.e("IniImporter", "Registered host #$hostNum: failed to parse rp_regist_key")
                return null
            }
            
            // rp_regist_key is expected to be exactly 16 bytes
            val rpRegistKeyBytesFinal: ByteArray = if (rpRegistKeyBytes.size != 16) {
                Log.e("IniImporter", "Registered host #$hostNum: rp_regist_key has wrong size: ${rpRegistKeyBytes.size}, expected 16.")
                
                // Pad with zeros if it's too short
                // WARNING: if the key is longer than 16 bytes, the rest is lost
                val padded = ByteArray(16) { idx ->
                    if (idx < rpRegistKeyBytes.size) rpRegistKeyBytes[idx] else 0
                }
                Log.w("IniImporter", "Registered host #$hostNum: rp_regist_key padded to 16 bytes")
                
                // Check for null bytes that indicate data loss
                val nullIndex = padded.indexOfFirst { it == 0.toByte() }
                // A key shorter than 16 bytes always gains a zero at its old length, so it always
                // reaches this branch. A longer key reaches it only if a zero lies within its
                // first 16 bytes.
                if (nullIndex >= 0 && nullIndex < 16) {
                    Log.e("IniImporter", "Registered host #$hostNum: ERROR - rp_regist_key has null bytes at index $nullIndex!")
                    Log.e("IniImporter", "Registered host #$hostNum: Native code will truncate key to ${nullIndex} bytes, causing authentication failure!")
                    Log.e("IniImporter", "Registered host #$hostNum: This key will NOT work. The INI file may be corrupted or use an unsupported format.")
                }
                
                padded
            } else {
                rpRegistKeyBytes // Keep original if it's already 16 bytes
            }
            
            // Parse rp_key (QSettings ByteArray format)
            val rpKeyStr = fields["rp_key"] ?: ""
            
            var rpKeyBytes: ByteArray? = parseQSettingsByteArray(rpKeyStr)
            if (rpKeyBytes == null) {
                // Try base64 decoding as fallback
                try {
                    rpKeyBytes = Base64.decode(rpKeyStr.trim(), Base64.DEFAULT).takeIf { it.isNotEmpty() }
                } catch (e: Exception) {
                    Log.w("IniImporter", "Registered host #$hostNum: failed to parse rp_key as QSettings ByteArray, trying base64")
                    try {
                        // This second attempt runs only when the first decode throws, not when it
                        // returns an empty array.
                        rpKeyBytes = Base64.decode(rpKeyStr.trim(), Base64.NO_WRAP).takeIf { it.isNotEmpty() }
                    } catch (e2: Exception) {
                        Log.e("IniImporter", "Registered host #$hostNum: failed to parse rp_key as base64", e2)
                        rpKeyBytes = null
                    }
                }
            }
            
            if (rpKeyBytes == null) {
                Log.e("IniImporter", "Registered host #$hostNum: failed to parse rp_key")
                return null
            }
            
            // Ensure rp_key is 16 bytes (pad or truncate if needed)
            val rpKeyBytesFinal: ByteArray = if (rpKeyBytes.size != 16) {
                Log.w("IniImporter", "Registered host #$hostNum: rp_key has wrong size: ${rpKeyBytes.size}, expected 16. Padding or truncating.")
                // This uses the same copy-and-zero-fill rule as rp_regist_key, but without the
                // zero-byte check.
                val padded = ByteArray(16) { idx ->
                    if (idx < rpKeyBytes.size) rpKeyBytes[idx] else 0
                }
                Log.d("IniImporter", "Registered host #$hostNum: rp_key padded to 16 bytes")
                padded
            } else {
                rpKeyBytes
            }
            
            // Log the parsed key sizes for debugging
            Log.d("IniImporter", "Registered host #$hostNum: successfully parsed all fields")
            Log.d("IniImporter", "  rpRegistKey (${rpRegistKeyBytesFinal.size} bytes)")
            Log.d("IniImporter", "  rpKey (${rpKeyBytesFinal.size} bytes)")
            
            // Target is stored as an integer; missing or non-numeric values default to 1000100 (PS5_1)
            val targetValue = fields["target"]?.toIntOrNull() ?: Target.PS5_1.value
            
            val target = when (targetValue) {
                0 -> Target.PS4_UNKNOWN
                800 -> Target.PS4_8
                900 -> Target.PS4_9
                1000 -> Target.PS4_10
                1000000 -> Target.PS5_UNKNOWN
                1000100 -> Target.PS5_1
                else -> {
                    // targetValue is a number but doesn't match known PS4/PS5 values
                    // If AP name contains "PS5", treat as PS5; AP credentials indicate PS4
                    when {
                        fields["ap_name"]?.contains("PS5", ignoreCase = true) == true -> Target.PS5_1
                        fields["ap_ssid"]?.isNotEmpty() == true || fields["ap_key"]?.isNotEmpty() == true -> 
                            Target.PS4_10
                        else -> Target.PS5_1 // Default to PS5
                    }
                }
            }
            
            Log.d("IniImporter", "Registered host #$hostNum: target value $targetValue -> $target (ap_name: ${fields["ap_name"]})")
            
            return serverMac to SerializedRegisteredHost(
                target = target,
                apSsid = fields["ap_ssid"]?.takeIf { it.isNotEmpty() },
                apBssid = fields["ap_bssid"]?.takeIf { it.isNotEmpty() },
                apKey = fields["ap_key"]?.takeIf { it.isNotEmpty() },
                apName = fields["ap_name"]?.takeIf { it.isNotEmpty() },
                serverMac = serverMac,
                serverNickname = fields["server_nickname"],
                rpRegistKey = rpRegistKeyBytesFinal,
                rpKeyType = fields["rp_key_type"]?.toIntOrNull() ?: 2,
                rpKey = rpKeyBytesFinal
            )
        } catch (e: Exception) {
            Log.e("IniImporter", "Failed to parse registered host #$hostNum: ${e.message}", e)
            return null
        }
    }
    
    
    private val BYTE_ARRAY_PATTERN = Pattern.compile(
        "@ByteArray\\((.*?)\\)",
        Pattern.DOTALL
    )
}
