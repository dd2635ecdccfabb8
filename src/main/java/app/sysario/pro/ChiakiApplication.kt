package app.sysario.pro

import android.app.Application
import android.util.Log
import app.sysario.pro.common.CrashReporter
import app.sysario.pro.common.Preferences

class ChiakiApplication : Application() {
    
    /**
     * Crash reporting is set up before preferences are read, so it is already in place while key
     * remapping is initialized and logged.
     */
    override fun onCreate() {
        super.onCreate()
        Log.i("ChiakiApplication", "Application onCreate() called")
        
        // Initialize crash reporting first
        CrashReporter.initialize(this)
        
        val preferences = Preferences(this)
        // Assicurati che i valori di default di key remapping siano inizializzati
        preferences.initializeDefaultKeyRemapping()
        // Mostra sempre la remappatura dei pulsanti all'avvio dell'app
        Log.i("ChiakiApplication", "Calling logKeyRemapping()")
        preferences.logKeyRemapping()
    }
}
