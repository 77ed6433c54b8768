/*
 * Shows the splash layout and, each time the screen resumes, copies a vehicle number and minutes
 * from the launching intent into the shared preferences cache.
 */
package me.altenor.taxiapp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import timber.log.Timber

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
    }

    override fun onResume() {
        super.onResume()
        checkForNotification()
    }

    private fun checkForNotification(){
        // Both extras must be present; if only one arrives, neither value is stored.
        if (intent.hasExtra("vehicle_number") && intent.hasExtra("minutes")) {
            Timber.e("vehicle_number %s", intent.extras?.getString("vehicle_number"))
            // Throws if an extra is present but not a string.
            TaxiApp.prefsCache.taxiDriveNumber = intent.extras?.getString("vehicle_number")!!
            TaxiApp.prefsCache.taxiDriveMinutes = intent.extras?.getString("minutes")!!
        }
    }
}
