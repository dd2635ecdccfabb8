/*
 * Checks the registration form and, when it is valid, passes a RegistInfo to
 * RegistExecuteActivity, then closes itself. The manual host id received from the console list is
 * forwarded unchanged. The help text follows the selected console generation: updateHelp runs once
 * at start and again on every change of the version group.
 */
package app.sysario.pro.regist

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.R
import app.sysario.pro.databinding.ActivityRegistBinding
import app.sysario.pro.lib.RegistInfo
import app.sysario.pro.lib.Target

/**
 * The registration form: console address (or broadcast), console generation, PSN account id
 * (Base64 of 8 bytes) and the 8-digit PIN the console shows.
 */
class RegistActivity : AppCompatActivity() {
    /**
     * EXTRA_HOST fills the address field, EXTRA_BROADCAST presets the broadcast box, and
     * EXTRA_ASSIGN_MANUAL_HOST_ID is passed on to the execute screen.
     */
    companion object {
        const val EXTRA_HOST = "regist_host"
        const val EXTRA_BROADCAST = "regist_broadcast"
        const val EXTRA_ASSIGN_MANUAL_HOST_ID = "assign_manual_host_id"
        private const val PIN_LENGTH = 8
    }

    private lateinit var binding: ActivityRegistBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.title_regist)

        // Without a host extra, the field holds the broadcast address. MainActivity never sets
        // EXTRA_BROADCAST, so the box starts unchecked when opened from there.
        binding.hostEditText.setText(intent.getStringExtra(EXTRA_HOST) ?: "255.255.255.255")
        binding.broadcastCheckBox.isChecked = intent.getBooleanExtra(EXTRA_BROADCAST, false)
        binding.ps5RadioButton.isChecked = true
        binding.ps4VersionRadioGroup.setOnCheckedChangeListener { _, _ -> updateHelp() }
        updateHelp()
        binding.registButton.setOnClickListener { doRegist() }
    }

    /**
     * Reads the checked button of the version group. Any other id, including -1 when nothing is
     * checked, gives PS5_1.
     */
    private fun target() = when (binding.ps4VersionRadioGroup.checkedRadioButtonId) {
        R.id.ps4VersionGE8RadioButton -> Target.PS4_10
        R.id.ps4VersionGE7RadioButton -> Target.PS4_9
        R.id.ps4VersionLT7RadioButton -> Target.PS4_8
        else -> Target.PS5_1
    }

    private fun updateHelp() {
        val ps5 = target().isPS5
        binding.pinHelpBeforeTextView.setText(if (ps5) R.string.regist_pin_instructions_ps5_before else R.string.regist_pin_instructions_ps4_before)
        binding.pinHelpNavigationTextView.setText(if (ps5) R.string.regist_pin_instructions_ps5_navigation else R.string.regist_pin_instructions_ps4_navigation)
        // The account id help is shown for both generations.
        binding.psnAccountIdHelpGroup.visibility = View.VISIBLE
    }

    private fun doRegist() {
        val host = binding.hostEditText.text.toString().trim()
        val hostValid = host.isNotEmpty()
        // Bad Base64 throws IllegalArgumentException, which is treated like a wrong length.
        // "AQIDBAUGBwg=" decodes to 8 bytes and passes; 12 unpadded characters decode to 9 bytes
        // and fail.
        val accountId = try {
            Base64.decode(binding.psnIdEditText.text.toString().trim(), Base64.DEFAULT).takeIf { it.size == 8 }
        } catch (e: IllegalArgumentException) {
            null
        }
        val pin = binding.pinEditText.text.toString()
        // Requires exactly 8 digits. Leading zeros are accepted and then dropped by toInt, so
        // "01234567" is sent as 1234567.
        val pinValid = pin.length == PIN_LENGTH && pin.all { it.isDigit() }

        // All three errors are set before the early return, so every invalid field is marked at
        // once.
        binding.hostTextInputLayout.error = if (hostValid) null else getString(R.string.entered_host_invalid)
        binding.psnIdTextInputLayout.error = if (accountId != null) null else getString(R.string.regist_psn_account_id_invalid)
        binding.pinTextInputLayout.error = if (pinValid) null else getString(R.string.regist_pin_invalid, PIN_LENGTH)
        if (!hostValid || accountId == null || !pinValid) return

        val info = RegistInfo(host, target(), binding.broadcastCheckBox.isChecked, accountId, pin.toInt())
        startActivity(Intent(this, RegistExecuteActivity::class.java)
            .putExtra(RegistExecuteActivity.EXTRA_REGIST_INFO, info)
            .putExtra(EXTRA_ASSIGN_MANUAL_HOST_ID, intent.getLongExtra(EXTRA_ASSIGN_MANUAL_HOST_ID, -1L)))
        // Closing the form means going back from the execute screen returns to the console list.
        finish()
    }
}
