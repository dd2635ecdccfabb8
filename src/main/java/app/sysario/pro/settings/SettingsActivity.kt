/*
 * Hosts the settings screens in one fragment container and keeps a separate title text view in
 * step with whichever screen is shown. The root SettingsFragment is placed without a back-stack
 * entry. A preference click that names one of three known fragment classes swaps the container
 * through replaceFragment and pushes an entry, so Back returns to the previous screen. Every
 * back-stack change, push or pop, refreshes the title from the shown fragment when that fragment
 * is a TitleFragment.
 */
package app.sysario.pro.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.sysario.pro.R
import app.sysario.pro.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The window title is cleared because the title is shown in titleTextView instead.
        title = ""
        setSupportActionBar(binding.toolbar)

        // Display the fragment as the main content.
        val rootFragment = SettingsFragment()
        // The root is not on the back stack, so Back from it leaves the activity. A recreated
        // activity keeps the screen and back stack it restored.
        if (savedInstanceState == null) replaceFragment(rootFragment, addToBackStack = false)

        // Listen to back stack to update the title
        supportFragmentManager.addOnBackStackChangedListener {
            // A shown fragment that is not a TitleFragment leaves the previous title in place.
            val currentFragment = supportFragmentManager.findFragmentById(R.id.settingsFragment)
            if (currentFragment is TitleFragment) {
                binding.titleTextView.text = currentFragment.getTitle(resources)
            }
        }

        // Set the initial title, the restored screen's after a recreation
        val shown = supportFragmentManager.findFragmentById(R.id.settingsFragment) as? TitleFragment
        // After a recreation the restored fragment supplies the title; rootFragment then serves
        // only as a fallback and is never added.
        binding.titleTextView.text = (shown ?: rootFragment).getTitle(resources)

        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
    }

    /**
     * Both overrides pass events through unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return super.onGenericMotionEvent(event)
    }

    /**
     * Compares the preference's fragment class name with the three known screens. Returning true
     * marks the click as handled here; returning false leaves it to the preference library.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        when (pref.fragment) {
            SettingsRegisteredHostsFragment::class.java.canonicalName -> {
                replaceFragment(SettingsRegisteredHostsFragment(), true)
                return true
            }
            SettingsKeyRemappingFragment::class.java.canonicalName -> {
                replaceFragment(SettingsKeyRemappingFragment(), true)
                return true
            }
            SettingsVideoDecoderFragment::class.java.canonicalName -> {
                replaceFragment(SettingsVideoDecoderFragment(), true)
                return true
            }

            else -> return false
        }
    }

    /**
     * Fades between screens. commit() is asynchronous, so the container changes once the
     * transaction runs, and a back-stack push then fires the listener set in onCreate.
     */
    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.settingsFragment, fragment)

        if (addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction.commit()
    }
}
