package app.sysario.pro.stream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.sysario.pro.common.Preferences
import app.sysario.pro.databinding.FragmentControlsBinding
import app.sysario.pro.lib.ControllerState
import app.sysario.pro.touchcontrols.AnalogStickView
import app.sysario.pro.touchcontrols.ButtonView
import app.sysario.pro.touchcontrols.DPadView

/** The on-screen controller; every change goes to [controllerStateCallback]. */
class ControlsFragment : Fragment() {
    var controllerStateCallback: ((ControllerState) -> Unit)? = null
    private val state = ControllerState()
    private var touchpadState = ControllerState()

    private fun send() = controllerStateCallback?.invoke(state or touchpadState)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentControlsBinding.inflate(inflater, container, false)
        val preferences = Preferences(requireContext())
        val haptic = preferences.buttonHapticEnabled
        val swap = preferences.swapCrossMoon

        fun button(view: ButtonView, mask: UInt) {
            view.hapticFeedback = haptic
            view.buttonPressedCallback = { pressed ->
                state.buttons = if (pressed) state.buttons or mask else state.buttons and mask.inv()
                send()
            }
        }
        button(binding.crossButtonView, if (swap) ControllerState.BUTTON_MOON else ControllerState.BUTTON_CROSS)
        button(binding.moonButtonView, if (swap) ControllerState.BUTTON_CROSS else ControllerState.BUTTON_MOON)
        button(binding.boxButtonView, ControllerState.BUTTON_BOX)
        button(binding.pyramidButtonView, ControllerState.BUTTON_PYRAMID)
        button(binding.l1ButtonView, ControllerState.BUTTON_L1)
        button(binding.r1ButtonView, ControllerState.BUTTON_R1)
        button(binding.l3ButtonView, ControllerState.BUTTON_L3)
        button(binding.r3ButtonView, ControllerState.BUTTON_R3)
        button(binding.optionsButtonView, ControllerState.BUTTON_OPTIONS)
        button(binding.shareButtonView, ControllerState.BUTTON_SHARE)
        button(binding.psButtonView, ControllerState.BUTTON_PS)
        binding.l2ButtonView.hapticFeedback = haptic
        binding.l2ButtonView.buttonPressedCallback = { state.l2State = if (it) 255u else 0u; send() }
        binding.r2ButtonView.hapticFeedback = haptic
        binding.r2ButtonView.buttonPressedCallback = { state.r2State = if (it) 255u else 0u; send() }

        binding.dpadView.hapticFeedback = haptic
        binding.dpadView.stateChangeCallback = { direction ->
            val pressed = when (direction) {
                null -> 0u
                DPadView.Direction.LEFT -> ControllerState.BUTTON_DPAD_LEFT
                DPadView.Direction.LEFT_UP -> ControllerState.BUTTON_DPAD_LEFT or ControllerState.BUTTON_DPAD_UP
                DPadView.Direction.UP -> ControllerState.BUTTON_DPAD_UP
                DPadView.Direction.UP_RIGHT -> ControllerState.BUTTON_DPAD_UP or ControllerState.BUTTON_DPAD_RIGHT
                DPadView.Direction.RIGHT -> ControllerState.BUTTON_DPAD_RIGHT
                DPadView.Direction.RIGHT_DOWN -> ControllerState.BUTTON_DPAD_RIGHT or ControllerState.BUTTON_DPAD_DOWN
                DPadView.Direction.DOWN -> ControllerState.BUTTON_DPAD_DOWN
                DPadView.Direction.DOWN_LEFT -> ControllerState.BUTTON_DPAD_DOWN or ControllerState.BUTTON_DPAD_LEFT
            }
            state.buttons = (state.buttons and ControllerState.BUTTONS_DPAD.inv()) or pressed
            send()
        }

        fun axis(value: Float) = (value * Short.MAX_VALUE).toInt().toShort()
        binding.leftAnalogStickView.stateChangedCallback = { v: AnalogStickView.Vector ->
            state.leftX = axis(v.x)
            state.leftY = axis(v.y)
            send()
        }
        binding.rightAnalogStickView.stateChangedCallback = { v: AnalogStickView.Vector ->
            state.rightX = axis(v.x)
            state.rightY = axis(v.y)
            send()
        }
        binding.touchpadView.stateChangeCallback = {
            touchpadState = it
            send()
        }
        return binding.root
    }
}
