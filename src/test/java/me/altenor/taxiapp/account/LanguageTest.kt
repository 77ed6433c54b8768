/*
 * Drives the very first start, where no language has been chosen yet. Picking one on the splash
 * stores its code, marks the choice as made and restarts the splash, and the restarted splash then
 * goes to login.
 */
package me.altenor.taxiapp.account

import android.widget.FrameLayout
import androidx.navigation.fragment.NavHostFragment
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LanguageTest : AppTest() {

    @Test
    fun firstStartStoresTheChosenLanguageAndGoesToLogin() {
        // langSelected is left unset here, so the splash shows its language choices instead of
        // moving on.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<FrameLayout>(R.id.rusTxt).performClick()
        // Idles one second of simulated time so work posted with a delay after the click runs
        // before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals("3", TaxiApp.prefsCache.lang)
        assertTrue(TaxiApp.prefsCache.langSelected)
        assertTrue(splash.isFinishing)
        val restart = shadowOf(splash).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)

        // The restart intent is passed in so the second splash starts as the app itself started
        // it.
        val again = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        idle()
        val host = again.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.loginFragment, host.navController.currentDestination!!.id)
    }
}
