package app.sysario.pro.main

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.R
import app.sysario.pro.autoconfig.IpRebindManager

/**
 * The console list. Opening it rebinds the user's IP address at the service.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        IpRebindManager(context = this).rebindIp(
            onSuccess = { Log.i("MainActivity", "IP rebind done") },
            onError = { error ->
                runOnUiThread {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                }
            }
        )
    }
}
