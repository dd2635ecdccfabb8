/*
 * Checks under Robolectric that startup has written the default key remapping and installed a
 * handler whose class name contains CrashReporter. It then checks that a second onCreate keeps a
 * remapping the user changed instead of writing the defaults again.
 */
package app.sysario.pro

import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChiakiApplicationTest {
    @Test
    fun startWritesKeyRemappingDefaultsOnceAndInstallsCrashHandler() {
        val app = ApplicationProvider.getApplicationContext<ChiakiApplication>()
        val preferences = Preferences(app)
        assertEquals(Preferences.defaultKeyRemapping, preferences.keyRemapping)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.contains("CrashReporter"))

        preferences.keyRemapping = mapOf("cross" to KeyEvent.KEYCODE_BUTTON_X)
        app.onCreate()
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, Preferences(app).keyRemapping["cross"])
    }
}
