package me.altenor.taxiapp.main

import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import org.robolectric.Robolectric

/** Tests of MainActivity, each with a new user signed in on the stub (AppTest.signIn). */
abstract class SignedIn : AppTest() {
    /**
     * Lets pending work settle before returning, so callers see the first screen.
     */
    fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Fails if there is no nav host fragment or no current destination.
     */
    fun destination(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination!!.id

    /** A form POST to the stub with the user's api key. */
    fun keyed(path: String, vararg fields: Pair<String, String>) = post(path, "api_key" to apiKey, *fields)
}
