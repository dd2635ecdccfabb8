package app.sysario.pro.session

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import app.sysario.pro.lib.ControllerState

class DualSenseTouchpadReader(
    val context: Context,
    val onTouchpadUpdate: (ControllerState) -> Unit
) {
    companion object {
        private const val TAG = "DualSenseTouchpadReader"
        private const val INPUT_REPORT_SIZE = 64 // DualSense input report size
        private const val INPUT_REPORT_ID = 0x01
    }

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager

    // State management
    private var shouldRead = false
    private var readingThread: Thread? = null

    /**
     * The USB thread and the Bluetooth event path both update this one object, and every callback
     * is handed it.
     */
    private val sharedControllerState: ControllerState = ControllerState()

    // Touch tracking - maps positional index (0, 1) to system Touch ID
    private val activeTouches = mutableMapOf<Int, UByte>() // positionIndex -> touchId

    // USB connection - shared between all methods
    private var currentUsbDeviceConnection: UsbDeviceConnection? = null
    private var currentUsbDevice: UsbDevice? = null
    private var dualSenseUsbInterface: UsbInterface? = null
    private var dualSenseInputEndpoint: UsbEndpoint? = null

    // Bluetooth mode support
    private var isBluetoothMode = false
    // Track touch positions for Bluetooth mode (on device like USB)
    private var bluetoothTouchpadX = ControllerState.TOUCHPAD_WIDTH.toInt() / 2
    private var bluetoothTouchpadY = ControllerState.TOUCHPAD_HEIGHT.toInt() / 2
    // Previous mouse position for calculating relative movement
    private var lastBluetoothMouseX: Float = 0f
    private var lastBluetoothMouseY: Float = 0f

    /**
     * Bluetooth mode has no reading thread, so the flag alone makes it active. USB mode also needs
     * the thread to be alive.
     */
    fun isActive(): Boolean = isBluetoothMode || (shouldRead && readingThread?.isAlive == true)

    fun start() {
        val manager = usbManager
        if (manager != null) {
            val usbDevice = findDualSenseUsbDevice()
            if (usbDevice != null && manager.hasPermission(usbDevice)) {
                // USB permission granted, reset Bluetooth mode flag
                if (currentUsbDeviceConnection != null && currentUsbDevice == usbDevice) {
                    // Already connected
                    isBluetoothMode = false
                    return
                }
                // Clean up any existing connection before starting new one
                stop()
                // USB mode - open connection
                val connection = manager.openDevice(usbDevice) ?: return
                currentUsbDeviceConnection = connection
                currentUsbDevice = usbDevice
                if (findDualSenseUsbInterface(usbDevice)) {
                    val conn = currentUsbDeviceConnection ?: return
                    val intf = dualSenseUsbInterface ?: return
                    // The second argument forces the claim, detaching a kernel driver that holds
                    // the interface.
                    if (conn.claimInterface(intf, true)) {
                        isBluetoothMode = false
                        // Start reading thread for USB
                        shouldRead = true
                        readingThread = Thread { readTouchpadData() }.apply {
                            isDaemon = true
                            start()
                        }
                        return
                    }
                }
                // Without a claimed HID interface the connection is closed, so the next start
                // opens it again instead of taking it as already connected.
                stop()
            }
        }
        // No USB permission or no usable USB device - assume Bluetooth mode
        isBluetoothMode = true
        shouldRead = false
        readingThread = null
    }

    /**
     * Every step checks for null, so this can be called when nothing was started. The thread is
     * interrupted and joined, which takes at most one read timeout once shouldRead is false, so
     * it no longer parses while the state below is cleared.
     */
    fun stop() {
        shouldRead = false
        isBluetoothMode = false
        readingThread?.let { thread ->
            thread.interrupt()
            thread.join()
        }
        readingThread = null
        
        // Clear active touches tracking
        activeTouches.clear()
        // Reset touch tracking
        bluetoothTouchpadX = ControllerState.TOUCHPAD_WIDTH.toInt() / 2
        bluetoothTouchpadY = ControllerState.TOUCHPAD_HEIGHT.toInt() / 2
        // Clear touch state in shared state
        for (touch in sharedControllerState.touches) {
            touch.id = -1
        }
        sharedControllerState.buttons = sharedControllerState.buttons and ControllerState.BUTTON_TOUCHPAD.inv()
        
        // Close USB connection
        currentUsbDeviceConnection?.let { conn ->
            dualSenseUsbInterface?.let { intf ->
                try { conn.releaseInterface(intf) } catch (_: Exception) {}
            }
            try { conn.close() } catch (_: Exception) {}
        }
        currentUsbDeviceConnection = null
        currentUsbDevice = null
        dualSenseUsbInterface = null
        dualSenseInputEndpoint = null
    }

    // Process Bluetooth touchpad input using shared ControllerState
    fun processBluetoothTouchpad(event: MotionEvent, device: InputDevice): Boolean {
        // Only process Bluetooth mode when isBluetoothMode flag is set
        if (!isBluetoothMode) return false
        
        var stateChanged = false
        
        // Bluetooth input is tracked as a single touch at positionIndex 0
        val positionIndex = 0
        
        when (event.action) {
            // A press always restarts the single touch from the pad center, wherever the pointer
            // is.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_BUTTON_PRESS -> {
                // Touch started - reset to center and mark as touched
                bluetoothTouchpadX = ControllerState.TOUCHPAD_WIDTH.toInt() / 2
                bluetoothTouchpadY = ControllerState.TOUCHPAD_HEIGHT.toInt() / 2
                
                // Reset tracking
                lastBluetoothMouseX = event.x
                lastBluetoothMouseY = event.y
                
                // A touch still held from an earlier press is stopped before the new one starts
                activeTouches.remove(positionIndex)?.let { sharedControllerState.stopTouch(it) }
                // Use shared state API to start touch
                val touchId = sharedControllerState.startTouch(
                    bluetoothTouchpadX.toUShort(),
                    bluetoothTouchpadY.toUShort()
                )
                if (touchId != null) {
                    activeTouches[positionIndex] = touchId
                    sharedControllerState.buttons = 
                        sharedControllerState.buttons or ControllerState.BUTTON_TOUCHPAD
                    stateChanged = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_BUTTON_RELEASE -> {
                val touchId = activeTouches.remove(positionIndex)
                if (touchId != null) {
                    // Use shared state API to stop touch
                    sharedControllerState.stopTouch(touchId)
                    sharedControllerState.buttons = 
                        sharedControllerState.buttons and ControllerState.BUTTON_TOUCHPAD.inv()
                    stateChanged = true
                }
                
                // Reset tracking
                lastBluetoothMouseX = 0f
                lastBluetoothMouseY = 0f
            }
            // Hover moves count as well, but only while a touch started by a down or button press
            // is held.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_HOVER_MOVE -> {
                val touchId = activeTouches[positionIndex]
                if (touchId != null) {
                    val currentX = event.x
                    val currentY = event.y
                    val historySize = event.historySize
                    
                    // Calculate relative movement, including historical samples
                    var deltaX = 0f
                    var deltaY = 0f
                    
                    // Use stored position or historical data for smoother movement
                    // Initialize with stored positions, or first historical position if available
                    var previousX = lastBluetoothMouseX
                    var previousY = lastBluetoothMouseY
                    
                    // No stored position and no history: start from the current position
                    if ((previousX == 0f && previousY == 0f) && historySize == 0) {
                        previousX = currentX
                        previousY = currentY
                    } else if (historySize > 0 && previousX == 0f && previousY == 0f) {
                        // If we have no stored position but have historical data,
                        // use the first historical position as the reference point
                        previousX = event.getHistoricalX(0)
                        previousY = event.getHistoricalY(0)
                    }
                    
                    // Process historical data in order (oldest to newest)
                    for (i in 0 until historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        
                        // Accumulate deltas from consecutive positions
                        deltaX += historicalX - previousX
                        deltaY += historicalY - previousY
                        
                        // Update for next iteration
                        previousX = historicalX
                        previousY = historicalY
                    }
                    
                    // Add final current position delta (from last historical position to current)
                    deltaX += currentX - previousX
                    deltaY += currentY - previousY
                    
                    // Update tracking with current position for next event
                    lastBluetoothMouseX = currentX
                    lastBluetoothMouseY = currentY
                    
                    // Adjust sensitivity
                    val sensitivity = 3.0f
                    val adjustedDeltaX = deltaX * sensitivity
                    val adjustedDeltaY = deltaY * sensitivity
                    
                    if (adjustedDeltaX != 0f || adjustedDeltaY != 0f) {
                        // Update touch position using relative movement
                        bluetoothTouchpadX = (bluetoothTouchpadX + adjustedDeltaX.toInt())
                            .coerceIn(0, ControllerState.TOUCHPAD_WIDTH.toInt())
                        // Y is subtracted, so moving down the screen (larger event.y) moves the
                        // touch toward 0.
                        bluetoothTouchpadY = (bluetoothTouchpadY - adjustedDeltaY.toInt())
                            .coerceIn(0, ControllerState.TOUCHPAD_HEIGHT.toInt())
                        
                        sharedControllerState.setTouchPos(touchId, bluetoothTouchpadX.toUShort(), bluetoothTouchpadY.toUShort())
                    }
                    // Always update touch position for subsequent moves using updated bluetoothTouchpadX/Y
                    sharedControllerState.setTouchPos(
                        touchId,
                        bluetoothTouchpadX.toUShort(),
                        bluetoothTouchpadY.toUShort()
                    )
                    stateChanged = true
                }
            }
        }
        
        if (stateChanged) {
            Handler(Looper.getMainLooper()).post {
                onTouchpadUpdate(sharedControllerState)
            }
        }
        
        return stateChanged
    }

    private fun readTouchpadData() {
        val connection = currentUsbDeviceConnection ?: return
        val endpoint = dualSenseInputEndpoint ?: return

        val buffer = ByteArray(INPUT_REPORT_SIZE)

        while (shouldRead && !Thread.currentThread().isInterrupted) {
            try {
                // The 100 ms timeout bounds how long one read can block, so the loop rechecks
                // shouldRead at least that often. A timeout or failure returns a negative count,
                // which is skipped.
                val bytesRead = connection.bulkTransfer(
                    endpoint,
                    buffer,
                    buffer.size,
                    100 // 100ms timeout
                )

                // Only reports whose first byte is INPUT_REPORT_ID are parsed. The buffer is
                // reused, and parsing finishes before the next read starts.
                if (bytesRead > 0 && buffer[0] == INPUT_REPORT_ID.toByte()) {
                    parseTouchpadData(buffer)
                }
            } catch (e: InterruptedException) {
                // Thread was interrupted, break out of loop
                break
            } catch (e: Exception) {
                // Other exceptions, continue reading
                continue
            }
        }
    }

    private fun parseTouchpadData(report: ByteArray) {
        // Offsets up to 42 are read below, so any report shorter than 48 bytes is ignored as a
        // whole.
        if (report.size < 48) return

        var stateChanged = false

        // Parse the raw bytes from the hardware
        val isTouch1Active = (report[33].toInt() and 0x80) == 0x80
        val isTouch2Active = report.size >= 48 && (report[38].toInt() and 0x80) == 0x80
        
        // Update touch 1 using shared state API
        if (isTouch1Active) {
            // Each coordinate is 12 bits: the low byte, plus the low nibble of the next byte as
            // bits 8-11. Example: bytes 0x34 and 0x12 give 0x234 = 564, and the high nibble 0x1 is
            // dropped.
            val x = (report[34].toInt() and 0xFF) or ((report[35].toInt() and 0x0F) shl 8)
            val y = (report[36].toInt() and 0xFF) or ((report[37].toInt() and 0x0F) shl 8)
            val existingTouchId = activeTouches[0]
            if (existingTouchId != null) {
                sharedControllerState.setTouchPos(existingTouchId, x.toUShort(), y.toUShort())
                stateChanged = true
            } else {
                // startTouch can return null. Then nothing is stored, and the next report with
                // this touch active tries again.
                val touchId = sharedControllerState.startTouch(x.toUShort(), y.toUShort())
                if (touchId != null) {
                    activeTouches[0] = touchId
                    stateChanged = true
                }
            }
        } else {
            val touchId = activeTouches.remove(0)
            if (touchId != null) {
                sharedControllerState.stopTouch(touchId)
                stateChanged = true
            }
        }
        
        // Update touch 2 using shared state API
        if (report.size >= 48) {
            if (isTouch2Active) {
                val x = (report[39].toInt() and 0xFF) or ((report[40].toInt() and 0x0F) shl 8)
                val y = (report[41].toInt() and 0xFF) or ((report[42].toInt() and 0x0F) shl 8)
                val existingTouchId = activeTouches[1]
                if (existingTouchId != null) {
                    sharedControllerState.setTouchPos(existingTouchId, x.toUShort(), y.toUShort())
                    stateChanged = true
                } else {
                    val touchId = sharedControllerState.startTouch(x.toUShort(), y.toUShort())
                    if (touchId != null) {
                        activeTouches[1] = touchId
                        stateChanged = true
                    }
                }
            } else {
                val touchId = activeTouches.remove(1)
                if (touchId != null) {
                    sharedControllerState.stopTouch(touchId)
                    stateChanged = true
                }
            }
        }
        
        // Update touchpad button state
        val shouldBePressed = isTouch1Active || isTouch2Active
        // The button only sets stateChanged when it actually flips, so a report with no touches
        // and no earlier press sends nothing.
        val currentlyPressed = (sharedControllerState.buttons and ControllerState.BUTTON_TOUCHPAD) != 0u
        if (shouldBePressed) {
            sharedControllerState.buttons = 
                sharedControllerState.buttons or ControllerState.BUTTON_TOUCHPAD
            if (!currentlyPressed) stateChanged = true
        } else {
            sharedControllerState.buttons = 
                sharedControllerState.buttons and ControllerState.BUTTON_TOUCHPAD.inv()
            if (currentlyPressed) stateChanged = true
        }

        // Notify listeners when state changes
        if (stateChanged) {
            // The callback runs later on the main thread and receives the live shared object, not
            // a snapshot, so it may already see changes made after this post.
            Handler(Looper.getMainLooper()).post {
                onTouchpadUpdate(sharedControllerState)
            }
        }
    }

    private fun findDualSenseUsbDevice(): UsbDevice? {
        val manager = usbManager ?: return null
        val devices = manager.deviceList

        // The first matching device is returned, and any further controller is ignored.
        for ((_, device) in devices) {
            if (device.vendorId == 0x054C && // Sony
                (device.productId == 0x0CE6 || device.productId == 0x0DF2)) { // DualSense product IDs
                return device
            }
        }
        return null
    }

    private fun findDualSenseUsbInterface(usbDevice: UsbDevice): Boolean {
        for (i in 0 until usbDevice.interfaceCount) {
            val intf = usbDevice.getInterface(i)
            if (intf.interfaceClass == UsbConstants.USB_CLASS_HID) {
                // This picks the first IN endpoint of the first HID interface. Results are stored
                // in fields rather than returned, and the fields are left untouched when false is
                // returned.
                for (j in 0 until intf.endpointCount) {
                    val endpoint = intf.getEndpoint(j)
                    if ((endpoint.direction and UsbConstants.USB_DIR_IN) != 0) {
                        dualSenseUsbInterface = intf
                        dualSenseInputEndpoint = endpoint
                        return true
                    }
                }
            }
        }
        return false
    }
}
