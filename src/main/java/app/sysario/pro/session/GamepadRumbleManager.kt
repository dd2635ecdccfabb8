package app.sysario.pro.session

import android.content.Context
import android.hardware.input.InputManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.InputDevice

import app.sysario.pro.common.Preferences

/**
 * Manages vibration/rumble for a connected gamepad (with direct USB HID support for the
 * PlayStation 5 DualSense controller) or for the phone itself.
 * - Switches between controller and phone vibration depending on the selected target
 * - Independent vibration for small and large motors via USB HID on DualSense
 */
class GamepadRumbleManager(val context: Context, val preferences: Preferences) {
    /**
     * On S and later the service is cast with as, which throws if it is missing; older levels use
     * as? and leave the field null, which turns phone vibration into a no-op.
     */
    private val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    private val inputManager: InputManager? =
        context.getSystemService(Context.INPUT_SERVICE) as? InputManager
    private val usbManager: UsbManager? =
        context.getSystemService(Context.USB_SERVICE) as? UsbManager
    /**
     * Runs on the main looper, so any keep-alive callbacks posted here run on the UI thread;
     * stopVibrationKeepAlive() removes them.
     */
    private val vibrationHandler = Handler(Looper.getMainLooper())
    private var currentUsbDeviceConnection: UsbDeviceConnection? = null
    private var currentUsbDevice: UsbDevice? = null
    private var dualSenseUsbInterface: UsbInterface? = null
    private var dualSenseOutputEndpoint: UsbEndpoint? = null

    /** Keep-alive interval for sending vibration reports */
    private val VIBRATION_KEEP_ALIVE_INTERVAL_MS = 50L
    
    // State tracking for smooth transitions
    private var vibrationKeepAliveRunnable: Runnable? = null
    /**
     * Last amplitudes sent to the controller; stop() resets both to 0 so the next non-zero call
     * counts as a change.
     */
    private var lastLeftAmplitude: UByte = 0u
    private var lastRightAmplitude: UByte = 0u

    /**
     * Checks if there's a gamepad connected with vibration capability.
     * On Android API 33+, systematically checks for vibrator presence.
     * Below API 33, detects DualSense by name and vendor ID.
     */
    private fun getConnectedGamepadWithVibration(): InputDevice? {
        // Without an InputManager no gamepad is ever found, so AUTO and GAMEPAD both fall through
        // to the phone.
        val inputManagerInstance = inputManager ?: return null
        val deviceIds = inputManagerInstance.inputDeviceIds
        
        // Returns the first match in id order; any further gamepads are ignored.
        for (deviceId in deviceIds) {
            // getDevice returns null for an id that is no longer present, for example after a
            // disconnect between listing and lookup.
            val device = InputDevice.getDevice(deviceId) ?: continue
            
            // Checks if the device is a gamepad or joystick
            val isGamepad = (device.sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                           (device.sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
            
            if (isGamepad) {
                // On Android API 33+ (Tiramisu), systematically checks for vibrator presence
                // This works for DualSense and other vibration-capable controllers
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        // Looked up by reflection; any exception skips this device and the loop
                        // continues. On 33+ only a reported vibrator counts, and the name check
                        // below is not used.
                        val hasVibrator = InputDevice::class.java.getMethod("hasVibrator")
                        val result = hasVibrator.invoke(device) as? Boolean ?: false
                        if (result) {
                            return device
                        }
                    } catch (_: Exception) {
                        // If the method doesn't exist, continues
                    }
                } else {
                    // Below API 33, checks if it's a known controller (DualSense)
                    if (isDualSense(device)) {
                        return device
                    }
                }
            }
        }
        return null
    }
    
    /**
     * Checks if a device is a DualSense controller.
     */
    private fun isDualSense(device: InputDevice): Boolean {
        // Also the below-33 gamepad check; at every API level it decides whether the USB path and
        // keep-alive logic are used. USB Vendor ID for PlayStation: 0x054C (1356).
        val deviceName = device.name.lowercase()
        return deviceName.contains("dualsense") || 
               device.vendorId == 0x054C &&
               (deviceName.contains("wireless controller"))
    }

    /**
     * Applies left/right amplitudes as a rumble on the target selected in the settings.
     * Values range from 0 to 255.
     * 
     * When target is "gamepad" and no controller is found, the phone vibrates instead.
     */
    fun vibrate(left: UByte, right: UByte) {
        // Checks if rumble is enabled
        if (!preferences.rumbleEnabled) {
            // Only the keep-alive is stopped; a one-shot already running continues until its 1000
            // ms run out or stop() is called.
            stopVibrationKeepAlive()
            return
        }
        
        val target = getRumbleTarget()
        // The device scan runs on every call, even when the target is PHONE.
        val connectedGamepad = getConnectedGamepadWithVibration()
        
        when (target) {
            RumbleTarget.AUTO -> {
                // Auto mode: use controller if connected, otherwise phone
                if (connectedGamepad != null) {
                    vibrateGamepad(connectedGamepad, left, right)
                    // Starts continuous vibration only if state changed
                    if (isDualSense(connectedGamepad)) {
                        // Restarts only when nothing is running or the amplitudes changed, so
                        // repeated identical calls do not reset the loop.
                        if (vibrationKeepAliveRunnable == null || 
                            lastLeftAmplitude != left || lastRightAmplitude != right) {
                            startVibrationKeepAlive(left, right)
                        } else {
                            // Updates vibration state without restarting keep-alive
                            lastLeftAmplitude = left
                            lastRightAmplitude = right
                        }
                    } else {
                        stopVibrationKeepAlive()
                    }
                } else {
                    stopVibrationKeepAlive()
                    vibratePhone(left, right)
                }
            }
            
            // Behaves like AUTO except for the warning logged when no gamepad is found.
            RumbleTarget.GAMEPAD -> {
                // Gamepad mode: use controller if connected
                if (connectedGamepad != null) {
                    vibrateGamepad(connectedGamepad, left, right)
                    // Same logic as AUTO mode
                    if (isDualSense(connectedGamepad)) {
                        if (vibrationKeepAliveRunnable == null || 
                            lastLeftAmplitude != left || lastRightAmplitude != right) {
                            startVibrationKeepAlive(left, right)
                        } else {
                            lastLeftAmplitude = left
                            lastRightAmplitude = right
                        }
                    } else {
                        stopVibrationKeepAlive()
                    }
                } else {
                    // Gamepad not connected: falls back to phone vibration
                    stopVibrationKeepAlive()
                    // Logged on every call while no gamepad is connected.
                    Log.w("GamepadRumbleManager", "Gamepad target selected but no gamepad found, using phone")
                    vibratePhone(left, right)
                }
            }
            
            RumbleTarget.PHONE -> {
                stopVibrationKeepAlive()
                vibratePhone(left, right)
            }
        }
    }
    
    /**
     * Keep-alive loop for controller vibration; currently disabled.
     */
    private fun startVibrationKeepAlive(left: UByte, right: UByte) {
        // Does not start keep-alive for DualSense - continuous vibration is disabled
        // Vibration is sent only once per call
    }
    
    /**
     * Stops the vibration loop.
     */
    private fun stopVibrationKeepAlive() {
        vibrationKeepAliveRunnable?.let { runnable ->
            vibrationHandler.removeCallbacks(runnable)
            vibrationKeepAliveRunnable = null
        }
    }

    /** Stops any ongoing vibration. */
    fun stop() {
        // Stops every output: the phone, the gamepad, and the USB connection, which is reopened by
        // the next USB report.
        vibrator?.cancel()
        val gamepad = getConnectedGamepadWithVibration()
        if (gamepad != null) {
            stopGamepadVibration(gamepad)
        }
        closeUsbConnection()
        lastLeftAmplitude = 0u
        lastRightAmplitude = 0u
    }

    /**
     * Vibrates the controller.
     * On API 33+ (Android 13+), uses the InputDevice vibration state when the device has a vibrator.
     * Otherwise, for DualSense, uses direct USB HID communication to support independent
     * vibration of small and large motors.
     */
    private fun vibrateGamepad(device: InputDevice, left: UByte, right: UByte) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val hasVibrator = InputDevice::class.java.getMethod("hasVibrator")
                val result = hasVibrator.invoke(device) as? Boolean ?: false
                if (result) {
                    // Combines left and right values to determine vibration intensity
                    val combinedAmplitude = ((left.toInt() and 0xFF) + (right.toInt() and 0xFF)) / 2
                    val amplitude = combinedAmplitude.coerceIn(0, 255)
                    
                    // createOneShot rejects an amplitude of 0, so zero is sent as a stop instead.
                    if (amplitude > 0) {
                        // Each call replaces the previous effect; without a further call the
                        // vibration ends after 1 s.
                        val effect = VibrationEffect.createOneShot(1000L, amplitude)
                        val setVibrationEffect = InputDevice::class.java.getMethod(
                            "setVibrationState",
                            VibrationEffect::class.java
                        )
                        setVibrationEffect.invoke(device, effect)
                        // Updates state only if it changed
                        if (lastLeftAmplitude != left || lastRightAmplitude != right) {
                            lastLeftAmplitude = left
                            lastRightAmplitude = right
                        }
                    } else {
                        stopGamepadVibration(device)
                    }
                    // Returning here keeps a device with a vibrator from also getting the USB
                    // report. A missing vibrator or an exception falls through to the USB path.
                    return
                }
            } catch (e: Exception) {
                Log.e("GamepadRumbleManager", "Failed to vibrate gamepad (API 33+): ${e.message}", e)
            }
        }
        
        // Fallback: DualSense via USB HID
        if (isDualSense(device)) {
            if (vibrateDualSenseViaUsbHid(left, right)) {
                // Updates state only if it changed
                if (lastLeftAmplitude != left || lastRightAmplitude != right) {
                    lastLeftAmplitude = left
                    lastRightAmplitude = right
                }
            } else {
                Log.w("GamepadRumbleManager", "Failed to send vibration to DualSense via USB HID (probably Bluetooth or no permission)")
            }
        }
        // Other controllers without a usable vibrator get no vibration
    }
    
    /**
     * Stops controller vibration.
     */
    private fun stopGamepadVibration(device: InputDevice) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val hasVibrator = InputDevice::class.java.getMethod("hasVibrator")
                val result = hasVibrator.invoke(device) as? Boolean ?: false
                if (result) {
                    // No one-shot effect can have a zero amplitude, so the device's vibrator is
                    // cancelled instead.
                    device.vibrator.cancel()
                }
            } catch (e: Exception) {
                // Ignores errors when stopping
            }
        }
        
        // For DualSense, sends a zero vibration report via USB HID
        if (isDualSense(device)) {
            // On 33+ a DualSense gets both the input-device stop above and this zero report, which
            // sends flags 0x00.
            vibrateDualSenseViaUsbHid(0u, 0u)
        }
    }
    
    /**
     * Finds the HID interface and output endpoint of the DualSense device.
     * The DualSense may have multiple HID interfaces (for gamepad, audio, etc.).
     * We need to find the output endpoint that can send data to the device.
     */
    private fun findDualSenseUsbInterface(usbDevice: UsbDevice): Boolean {
        val interfaceCount = usbDevice.interfaceCount
        
        // The first HID interface that has an OUT endpoint wins. Both are cached until
        // closeUsbConnection() clears them.
        for (i in 0 until interfaceCount) {
            val usbInterface = usbDevice.getInterface(i)
            
            // The DualSense uses USB HID interface (class 3 = Human Interface Device)
            if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_HID) {
                val endpointCount = usbInterface.endpointCount
                
                // Takes the first output endpoint (direction = OUT)
                for (j in 0 until endpointCount) {
                    val endpoint = usbInterface.getEndpoint(j)
                    
                    // USB_DIR_IN is the direction bit; zero means host-to-device (OUT).
                    if ((endpoint.direction and UsbConstants.USB_DIR_IN) == 0) {
                        dualSenseUsbInterface = usbInterface
                        dualSenseOutputEndpoint = endpoint
                        return true
                    }
                }
            }
        }
        
        return false
    }
    
    /**
     * Sends a vibration report to the DualSense via USB HID.
     * Uses direct USB HID communication to support independent vibration of small and large motors.
     * 
     * DualSense USB HID Report format (Report 0x31, 48 bytes):
     * - Byte 0: Report ID (0x31 for USB)
     * - Byte 1: flags (bit 0-1: enable rumble, mote courte, gros rumble)
     * - Byte 2: motor_right (gros rumble) - 0-255
     * - Byte 3: motor_left (mote courte) - 0-255
     * - Bytes 4-47: données audio/autres (non utilisées pour le rumble)
     */
    private fun vibrateDualSenseViaUsbHid(left: UByte, right: UByte): Boolean {
        if (usbManager == null) {
            Log.w("GamepadRumbleManager", "USB Manager is null")
            return false
        }
        
        try {
            // Searches for the DualSense among connected USB devices
            val usbDevice = findDualSenseUsbDevice()
            if (usbDevice == null) {
                Log.w("GamepadRumbleManager", "DualSense USB device not found")
                return false
            }
            
            // Checks permissions
            if (!usbManager.hasPermission(usbDevice)) {
                Log.w("GamepadRumbleManager", "No USB permission for DualSense")
                return false
            }
            
            // Opens connection if needed
            if (currentUsbDeviceConnection == null || currentUsbDevice != usbDevice) {
                closeUsbConnection()
                currentUsbDeviceConnection = usbManager.openDevice(usbDevice)
                if (currentUsbDeviceConnection == null) {
                    Log.e("GamepadRumbleManager", "Failed to open USB device")
                    return false
                }
                currentUsbDevice = usbDevice
                
                // Finds the HID interface and endpoint
                if (!findDualSenseUsbInterface(usbDevice)) {
                    Log.e("GamepadRumbleManager", "Failed to find HID interface or endpoint")
                    // Clearing currentUsbDevice makes the next call retry opening instead of using
                    // a connection with no endpoint.
                    closeUsbConnection()
                    return false
                }
            }
            
            // Verify connection and interface are available
            val connection = currentUsbDeviceConnection ?: return false
            val usbInterface = dualSenseUsbInterface ?: return false
            val endpoint = dualSenseOutputEndpoint ?: return false
            
            // Claims the interface
            val claimed = connection.claimInterface(usbInterface, true)
            if (!claimed) {
                Log.e("GamepadRumbleManager", "Failed to claim USB interface")
                return false
            }
            
            // Prepares the HID report for vibration
            // Report format 0x31, 48 bytes
            val report = ByteArray(48)
            report[0] = 0x31.toByte() // Report ID
            
            // Byte 1: flags pour le rumble (bit 0 = enable rumble, bit 1 = enable mote courte, etc.)
            // 0x03 = enable rumble + mote courte et gros rumble
            report[1] = if (left.toInt() and 0xFF == 0 && right.toInt() and 0xFF == 0) {
                0x00.toByte() // Arrêter le rumble
            } else {
                0x03.toByte() // Activer rumble small et large
            }
            
            // Octet 2: gros rumble (right motor) - valeur 0-255
            // (in DualSense: motor lourd = droit/droite)
            report[2] = right.toByte()
            
            // Octet 3: mote courte (left motor) - valeur 0-255
            // (in DualSense: motor léger = gauche)
            report[3] = left.toByte()
            
            // Bytes 4-47: data audio/autres (not used for rumble)
            // Zero already initialized
            
            var lastResult = -1
            // lastResult stays -1 if bulkTransfer throws, which sends the report through the
            // control transfer below.
            var transferSuccess = false
            
            // Try bulk transfer first
            try {
                // Returns the byte count, or a negative value on failure or after the 100 ms
                // timeout.
                val bytesTransferred = connection.bulkTransfer(
                    endpoint,
                    report,
                    report.size,
                    100 // Timeout 100ms
                )
                lastResult = bytesTransferred
                if (bytesTransferred >= 0) {
                    transferSuccess = true
                }
            } catch (e: Exception) {
                // Bulk transfer failed, will try control transfer
            }
            
            // Fallback to control transfer if bulk failed
            if (!transferSuccess && lastResult < 0) {
                val bmRequestType = 0x21 // USB_TYPE_CLASS | USB_RECIP_INTERFACE | USB_DIR_OUT
                val bRequest = 0x09 // SET_REPORT
                val wValue = 0x0231 // Report type (output = 2) in the high byte, report ID 0x31 in the low
                // UsbInterface.id is the interface number that SET_REPORT expects in wIndex.
                val wIndex = usbInterface.id // HID interface number
                
                val controlResult = connection.controlTransfer(
                    bmRequestType,
                    bRequest,
                    wValue,
                    wIndex,
                    report,
                    report.size,
                    100 // Timeout 100ms
                )
                
                if (controlResult >= 0) {
                    transferSuccess = true
                    lastResult = controlResult
                } else {
                    Log.e("GamepadRumbleManager", "Control transfer failed: $controlResult")
                }
            }
            
            // Releases the interface when done
            try {
                // Released after every report; closeUsbConnection() releases again and ignores
                // errors.
                connection.releaseInterface(usbInterface)
            } catch (e: Exception) {
                Log.w("GamepadRumbleManager", "Failed to release USB interface: ${e.message}")
            }
            
            // A zero-byte transfer also counts as success.
            return transferSuccess
        } catch (e: Exception) {
            Log.e("GamepadRumbleManager", "Exception in vibrateDualSenseViaUsbHid: ${e.message}", e)
            return false
        }
    }
    
    /**
     * Finds the DualSense device among connected USB devices.
     */
    private fun findDualSenseUsbDevice(): UsbDevice? {
        // Only Sony devices with one of the two product ids match; the first found in the device
        // map is used.
        if (usbManager == null) return null
        val deviceList = usbManager.deviceList
        
        for ((_, device) in deviceList) {
            // Checks Vendor ID and Product ID of DualSense
            // Sony PlayStation Vendor ID: 0x054C (1356)
            // DualSense USB Product IDs: 0x0CE6 (3302) or 0x0DF2 (3570)
            if (device.vendorId == 0x054C) {
                when (device.productId) {
                    0x0CE6, 0x0DF2 -> return device // DualSense USB (USB-C)
                }
            }
        }
        
        return null
    }
    
    /**
     * Closes the USB connection if open.
     */
    private fun closeUsbConnection() {
        // Safe to call repeatedly: all four fields are cleared even when no connection was open.
        val connection = currentUsbDeviceConnection
        if (connection != null) {
            // Release interface if claimed
            val usbInterface = dualSenseUsbInterface
            if (usbInterface != null) {
                try {
                    connection.releaseInterface(usbInterface)
                } catch (_: Exception) {
                    // Ignore errors when releasing interface
                }
            }
            
            try {
                connection.close()
            } catch (_: Exception) {
                // Connection already closed or invalid - ignore
            }
        }
        currentUsbDeviceConnection = null
        currentUsbDevice = null
        dualSenseUsbInterface = null
        dualSenseOutputEndpoint = null
    }

    /** Vibrates the phone vibrator directly. */
    private fun vibratePhone(left: UByte, right: UByte) {
        if (vibrator == null) return
        // Averages both motors, for example 100 and 50 give 75. The maximum is (255 + 255) / 2 =
        // 255, so the cap is never exceeded.
        val amplitude = minOf(255, ((left.toInt() and 0xFF) + (right.toInt() and 0xFF)) / 2)
        // Cancelling first makes each call replace the previous pattern; an amplitude of 0
        // therefore just stops.
        vibrator.cancel()
        if (amplitude == 0) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(1000L, amplitude))
        } else {
            // Below O there is no amplitude control: any non-zero input vibrates for 1000 ms at
            // the device's fixed strength.
            @Suppress("DEPRECATION")
            vibrator.vibrate(1000L)
        }
    }
    
    private fun getRumbleTarget(): RumbleTarget {
        // A null or unrecognized value selects AUTO.
        val value = preferences.rumbleTarget ?: "auto"
        return when (value) {
            "gamepad" -> RumbleTarget.GAMEPAD
            "phone" -> RumbleTarget.PHONE
            else -> RumbleTarget.AUTO
        }
    }
}
