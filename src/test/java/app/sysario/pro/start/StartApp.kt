package app.sysario.pro.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the stand-ins, then does the host's part as Android would:
 * the Application from the manifest (Robolectric creates it), then the manifest's launcher
 * activity; saves a screenshot to target/start-screen.png and prints the visible texts.
 * Not part of the test run (its name matches no test pattern): mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StandIn.service().use {
            StandIn("CrashReceiver.java", "12420").use {
                val context = ApplicationProvider.getApplicationContext<android.app.Application>()
                val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                @Suppress("UNCHECKED_CAST")
                val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(activityClass, Intent(launch)).setup().get()
                val root = activity.window.decorView
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, 1080, 1920)
                val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val png = File("target/start-screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen of ${activityClass.simpleName} saved to ${png.absolutePath}")
                printTexts(root)
            }
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view.hint != null)) println("text: ${view.text.ifEmpty { view.hint }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
