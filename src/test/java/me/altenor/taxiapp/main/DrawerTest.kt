/*
 * Exercises MainActivity's navigation drawer after signIn. The header shows the user's name and
 * opens the profile, each menu item reaches the destination with the same id, and the terms link
 * fires a VIEW intent for a PDF. The second test switches the language while on the prices screen.
 * It checks that the code is stored and sent to the stub, re-creates the activity and confirms the
 * restart dialog. MainActivity must then come back on the prices screen in the new locale.
 */
package me.altenor.taxiapp.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DrawerTest : SignedIn() {

    @Test
    fun headerShowsTheUserAndOpensTheProfileAndEachItemOpensItsScreen() {
        signIn()
        val main = startMain()
        val navView = main.findViewById<NavigationView>(R.id.nav_view)
        val header = navView.getHeaderView(0)
        assertEquals("Ana Petrovic", header.findViewById<TextView>(R.id.userName).text.toString())

        header.findViewById<View>(R.id.profileContainer).performClick()
        idle()
        assertEquals(R.id.nav_profile, destination(main))

        // Each menu item's id is also its navigation destination id; the resource name is the
        // assert message, so a failure names the item.
        for (item in listOf(R.id.nav_renta, R.id.nav_location, R.id.nav_history, R.id.nav_prices,
                R.id.nav_impressions, R.id.nav_info, R.id.nav_taxi, R.id.nav_logOut)) {
            navView.menu.performIdentifierAction(item, 0)
            idle()
            assertEquals(main.resources.getResourceName(item), item, destination(main))
            // The rent page's pager goes with its screen.
            if (item == R.id.nav_location) assertEquals(0, MainFragment.selected)
        }

        // termsOfUse starts an outside VIEW intent instead of navigating, and only the end of its
        // data string is checked.
        main.findViewById<View>(R.id.termsOfUse).performClick()
        val terms = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertTrue(terms.dataString!!.endsWith("/Uslovi.pdf"))
    }

    @Test
    fun languageSwitchStoresAndSendsTheCodeAndRestartsOnTheCheckedScreen() {
        signIn()
        // The ActivityController is kept, not just the activity, so that it can be re-created
        // later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val navView = screen.get().findViewById<NavigationView>(R.id.nav_view)
        // The prices screen is chosen first so the test can check that the restart returns to it.
        navView.menu.performIdentifierAction(R.id.nav_prices, 0)
        idle()

        screen.get().findViewById<View>(R.id.rusTxt).performClick()
        idle()
        assertEquals("3", TaxiApp.prefsCache.lang)
        // The language is sent to the stub asynchronously, so the test waits for the user's
        // language field to change.
        waitUntil { stub.user(email)!!["language"] == "3" }
        // The dialog keeps its code and screen when the activity is re-created, e.g. on rotation.
        val main = screen.recreate().get().also { idle() }

        // single() fails unless exactly one CustomDialog survived the re-creation.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<CustomDialog>().single()
        dialog.requireView().findViewById<View>(R.id.btn_dialog_ok).performClick()
        assertTrue(main.isFinishing)
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // After choosing nav_prices, the restart intent must carry selected_screen 4; the default
        // of -1 makes a missing extra fail.
        assertEquals(4, restart.getIntExtra("selected_screen", -1))

        val again = startMain(restart)
        assertEquals(R.id.nav_prices, destination(again))
        assertTrue(again.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_prices).isChecked)
        // The locale is read from the restarted activity's configuration, so the chosen language
        // must have been applied to its resources.
        assertEquals("ru", again.resources.configuration.locales[0].language)
    }
}
