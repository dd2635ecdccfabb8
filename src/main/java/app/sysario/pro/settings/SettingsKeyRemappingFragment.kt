/*
 * Edits a working copy of the key map loaded from Preferences. Captured keys change only the copy
 * until apply writes it back. Rows follow the order of buttonNames, and each shows the button
 * label and the name of its key code. A tap opens a dialog that records the last key-down other
 * than back, and OK writes it into the copy. Reset asks first, then writes the defaults to
 * Preferences and to the copy at once, without waiting for apply.
 */
package app.sysario.pro.settings

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.R
import app.sysario.pro.common.Preferences
import app.sysario.pro.databinding.DialogKeyCaptureBinding
import app.sysario.pro.databinding.FragmentSettingsKeyRemappingBinding

/**
 * One row per controller button with its gamepad key; a tap captures the next key pressed, apply
 * stores the map, reset asks and restores the defaults.
 */
class SettingsKeyRemappingFragment : Fragment(), TitleFragment {
    /**
     * mapOf keeps insertion order, which fixes the row order the adapter reads by position.
     */
    private val buttonNames = mapOf(
        "cross" to R.string.key_remapping_button_cross, "moon" to R.string.key_remapping_button_moon,
        "box" to R.string.key_remapping_button_box, "pyramid" to R.string.key_remapping_button_pyramid,
        "l1" to R.string.key_remapping_button_l1, "r1" to R.string.key_remapping_button_r1,
        "l2" to R.string.key_remapping_button_l2, "r2" to R.string.key_remapping_button_r2,
        "l3" to R.string.key_remapping_button_l3, "r3" to R.string.key_remapping_button_r3,
        "options" to R.string.key_remapping_button_options, "share" to R.string.key_remapping_button_share,
        "ps" to R.string.key_remapping_button_ps, "touchpad" to R.string.key_remapping_button_touchpad,
        "dpad_up" to R.string.key_remapping_button_dpad_up, "dpad_down" to R.string.key_remapping_button_dpad_down,
        "dpad_left" to R.string.key_remapping_button_dpad_left, "dpad_right" to R.string.key_remapping_button_dpad_right
    )
    private lateinit var preferences: Preferences
    /**
     * The working copy; nothing reaches Preferences until apply or reset.
     */
    private var mapping = mutableMapOf<String, Int>()
    private lateinit var adapter: Adapter

    override fun getTitle(resources: Resources): String = resources.getString(R.string.preferences_key_remapping_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        preferences = Preferences(requireContext())
        // Reloaded each time the view is created, so unapplied edits are lost when the view is
        // rebuilt.
        mapping = preferences.keyRemapping.toMutableMap()
        val binding = FragmentSettingsKeyRemappingBinding.inflate(inflater, container, false)
        adapter = Adapter()
        binding.buttonsRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.buttonsRecyclerView.adapter = adapter
        binding.applyButton.setOnClickListener {
            // Stores the whole working copy and logs the result.
            preferences.keyRemapping = mapping
            preferences.logKeyRemapping()
        }
        binding.resetButton.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.key_remapping_reset_confirm)
                .setPositiveButton(R.string.key_remapping_reset) { _, _ ->
                    preferences.keyRemapping = Preferences.defaultKeyRemapping
                    // A separate copy, so later captures do not change defaultKeyRemapping itself.
                    mapping = Preferences.defaultKeyRemapping.toMutableMap()
                    adapter.notifyDataSetChanged()
                    Toast.makeText(context, R.string.key_remapping_reset_success, Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton(R.string.action_import_cancel, null)
                .show()
        }
        return binding.root
    }

    private fun capture(button: String) {
        val binding = DialogKeyCaptureBinding.inflate(layoutInflater)
        val name = getString(buttonNames.getValue(button))
        binding.instructionText.text = getString(R.string.key_remapping_press_key, name)
        // Holds the last key pressed. Pressing OK without any key leaves the mapping unchanged.
        var captured: Int? = null
        val dialog = AlertDialog.Builder(requireContext()).setView(binding.root).create()
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || keyCode == KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            captured = keyCode
            binding.instructionText.text = getString(R.string.key_remapping_press_confirm, KeyEvent.keyCodeToString(keyCode))
            true
        }
        binding.okButton.setOnClickListener {
            captured?.let { mapping[button] = it }
            // The whole list is refreshed, because the row for the button is not tracked.
            adapter.notifyDataSetChanged()
            dialog.dismiss()
        }
        binding.cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun getItemCount() = buttonNames.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Position picks the button in the map's order, for example position 0 is "cross".
            val button = buttonNames.keys.elementAt(position)
            holder.itemView.findViewById<TextView>(android.R.id.text1).setText(buttonNames.getValue(button))
            // getValue throws unless the mapping has an entry for every button in buttonNames.
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = KeyEvent.keyCodeToString(mapping.getValue(button))
            holder.itemView.setOnClickListener { capture(button) }
        }
    }
}
