/*
 * Signs in through the splash with a stored email and password and sets both a Facebook and a
 * Google session. It then logs out from MainActivity's drawer and confirms the dialog. It checks
 * that the stored login fields and both sessions are cleared, and that MainActivity restarts
 * SplashActivity, which lands on login.
 */
package me.altenor.taxiapp.account

import android.widget.Button
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.navigation.NavigationView
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.dialog.LogOutDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LogOutTest : AccountTest() {

    @Test
    fun logOutFromTheDrawerClearsTheLoginAndReturnsThroughSplashToLogin() {
        val email = email("logout")
        registerAtStub(email, "secret123")
        TaxiApp.prefsCache.userEmail = email
        TaxiApp.prefsCache.userPassword = "secret123"
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        // Both social sessions are set after the automatic login, so the log-out must clear them
        // along with the password login.
        AccessToken.setCurrentAccessToken(AccessToken("fb-1", "F", "B", email, ""))
        GoogleSignIn.signedInAccount = GoogleSignInAccount("g-1", email, "G", "S", "")

        // MainActivity is built from the intent the splash started, as the app would launch it.
        val main = Robolectric.buildActivity(MainActivity::class.java, splash.started()).setup().get()
        idle()
        // performIdentifierAction runs the drawer item's handler as a tap would; the LogOutDialog
        // then sits in the nav host's child manager, and single() fails if there is none or more
        // than one.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logOut, 0)
        idle()
        val dialog = navHost(main).childFragmentManager.fragments.single { it is LogOutDialog }
        dialog.requireView().findViewById<Button>(R.id.btn_yes).performClick()
        idle()

        val prefs = TaxiApp.prefsCache
        // Joining the five fields makes the assertion pass only when every one of them is empty.
        assertEquals("", prefs.userEmail + prefs.userPassword + prefs.apiKey + prefs.userName + prefs.socialId)
        assertNull(AccessToken.getCurrentAccessToken())
        assertNull(GoogleSignIn.signedInAccount)
        assertTrue(main.isFinishing)
        val restart = main.started()
        assertEquals(SplashActivity::class.java.name, restart.opens())
        val again = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        idle()
        assertEquals(R.id.loginFragment, destination(again))
    }
}
