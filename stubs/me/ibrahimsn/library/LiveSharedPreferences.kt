// Plain stand-in for me.ibrahimsn.library.LiveSharedPreferences (not served by the Maven
// repositories here): only getBoolean, as MainActivity's cancelled-ride observer uses it.
package me.ibrahimsn.library

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

class LiveSharedPreferences(private val preferences: SharedPreferences) {

    /**
     * The preference's value as LiveData; while observed it follows every change of that key.
     */
    fun getBoolean(key: String, defaultValue: Boolean): LiveData<Boolean> =
        object : LiveData<Boolean>() {
            // Kept here because SharedPreferences holds its listeners only weakly.
            private val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
                    if (changedKey == key) value = prefs.getBoolean(key, defaultValue)
                }

            override fun onActive() {
                value = preferences.getBoolean(key, defaultValue)
                preferences.registerOnSharedPreferenceChangeListener(listener)
            }

            override fun onInactive() {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
}
