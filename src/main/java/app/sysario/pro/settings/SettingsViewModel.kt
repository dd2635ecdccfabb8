/*
 * Gives the settings screen the registered-host count from the database and the auto bitrate from
 * Preferences. Each observable is turned into LiveData lazily, on first access.
 */
package app.sysario.pro.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.sysario.pro.common.AppDatabase
import app.sysario.pro.common.Preferences
import app.sysario.pro.common.ext.toLiveData

class SettingsViewModel(val database: AppDatabase, val preferences: Preferences) : ViewModel() {

    val registeredHostsCount: LiveData<Int> by lazy { database.registeredHostDao().count().toLiveData() }
    val bitrateAuto: LiveData<Int> by lazy { preferences.getBitrateAutoObservable().toLiveData() }

}
