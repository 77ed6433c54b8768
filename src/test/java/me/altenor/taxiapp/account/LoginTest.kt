/*
 * Tests the login screen. The button is enabled only for a valid email together with a long enough
 * password. A successful login stores the user's details. Server refusals appear under the email
 * or password field, a connection failure shows a dialog, and leaving the screen before its
 * delayed work runs must not crash. Each test types into the fragment's fields, clicks the login
 * button and waits for the visible result.
 */
package me.altenor.taxiapp.account

import android.os.Looper
import android.view.View
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginTest : AccountTest() {

    @Test
    fun loginOpensMainActivityWithTheUserStored() {
        val email = email("login")
        // profile_pic is registered as a relative path, so the test can check that userImage comes
        // back with the service's base address in front of it.
        registerAtStub(email, "secret123", "profile_pic" to "/uploads/me.png")
        val login = openLogin()
        val button = login.text(R.id.loginSuccessBtn)
        // The button stays disabled for a malformed email and for the five-character password
        // "short", and turns on only once both fields are valid.
        login.type(R.id.etEmailLogin, "not-an-email")
        login.type(R.id.etPasswordLogin, "secret123")
        assertFalse(button.isEnabled)
        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, "short")
        assertFalse(button.isEnabled)
        login.type(R.id.etPasswordLogin, "secret123")
        assertTrue(button.isEnabled)

        // logIn waits for the activity to finish, so all prefs below are read after the login
        // response was handled.
        assertEquals(MainActivity::class.java.name, logIn(login, email, "secret123").opens())
        val prefs = TaxiApp.prefsCache
        assertEquals("Ana Test", prefs.userName)
        assertEquals(stub.user(email)!!["api_key"], prefs.apiKey)
        assertEquals("https://api.taxi-service.example/uploads/me.png", prefs.userImage)
        assertEquals("067123456", prefs.userPhone)
        assertEquals(email, prefs.userEmail)
        assertEquals("secret123", prefs.userPassword)
    }

    @Test
    fun refusedLoginShowsTheReasonUnderItsField() {
        val email = email("refused")
        registerAtStub(email, "secret123")
        val login = openLogin()
        // The address was never registered, so the refusal shows invalid_email under the email
        // field.
        login.type(R.id.etEmailLogin, email("nobody"))
        login.type(R.id.etPasswordLogin, "secret123")
        login.click(R.id.loginSuccessBtn)
        waitUntil { login.text(R.id.emailErrorLogin).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.invalid_email), login.text(R.id.emailErrorLogin).text.toString())

        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, "wrongpass1")
        // Editing the fields hides the earlier email error before the next click.
        assertEquals(View.GONE, login.text(R.id.emailErrorLogin).visibility)
        login.click(R.id.loginSuccessBtn)
        waitUntil { login.text(R.id.passErrorLogin).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.invalid_password), login.text(R.id.passErrorLogin).text.toString())
        // A wrong password for a known email shows only the password error, and the activity keeps
        // running.
        assertEquals(View.GONE, login.text(R.id.emailErrorLogin).visibility)
        assertFalse(login.requireActivity().isFinishing)
    }

    @Test
    fun aLoginThatCantReachTheServiceClosesTheSpinnerAndStoresNothing() {
        withServiceDown {
            val login = openLogin()
            login.type(R.id.etEmailLogin, email("down"))
            login.type(R.id.etPasswordLogin, "secret123")
            login.click(R.id.loginSuccessBtn)
            // Waits for any CustomDialog title, then checks that it is connection_error and that
            // the LoadingDialog is already gone, so the spinner is not left over the error.
            waitUntil { dialogTitle(login.childFragmentManager) != null }
            assertEquals(login.getString(R.string.connection_error), dialogTitle(login.childFragmentManager))
            assertFalse(login.childFragmentManager.fragments.any { it is LoadingDialog })
            // Nothing from the failed login reaches prefs: the api key and the user name both stay
            // empty.
            assertEquals("" to "", TaxiApp.prefsCache.apiKey to TaxiApp.prefsCache.userName)
        }
    }

    @Test
    fun leavingTheLoginScreenWithinASecondIsSafe() {
        TaxiApp.prefsCache.langSelected = true
        // The lifecycle is driven by hand instead of setup(), so the activity can be torn down
        // right after it reaches login.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        assertEquals(R.id.loginFragment, destination(splash.get()))
        splash.pause().stop().destroy()
        // Idling a second after destroy runs any delayed callbacks the login screen posted; there
        // is no assert, so the test passes only if none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
