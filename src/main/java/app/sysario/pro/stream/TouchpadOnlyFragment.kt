package app.sysario.pro.stream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.sysario.pro.databinding.FragmentTouchpadOnlyBinding
import app.sysario.pro.lib.ControllerState

/** Only the touchpad, over the whole screen; its touches go to [controllerStateCallback]. */
class TouchpadOnlyFragment : Fragment() {
    var controllerStateCallback: ((ControllerState) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentTouchpadOnlyBinding.inflate(inflater, container, false)
        binding.touchpadView.stateChangeCallback = { controllerStateCallback?.invoke(it) }
        return binding.root
    }
}
