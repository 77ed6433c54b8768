/*
 * Tests signing in with a Facebook or Google account from the login screen. The test sets the
 * account the sign-in will yield through LoginManager.nextAccount or GoogleSignIn.nextAccount and
 * presses the button. It expects the account to be registered on the stub under its third-party id
 * and MainActivity to open. A cancelled or failed sign-in, or an email that already has a password
 * account, must leave login up with a dialog and nothing stored.
 */
package me.altenor.taxiapp.account

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SocialLoginTest : AccountTest() {

    @Test
    fun facebookAccountIsRegisteredWithItsIdThenSignedIn() {
        val email = email("facebook")
        // The id, names, email and picture given here are checked on the stub's user, with first
        // and last name joined by a space into full_name.
        LoginManager.nextAccount = AccessToken("fb-$email", "Fiona", "Book", email, "https://pics.example/fiona.png")
        val login = openLogin()
        login.click(R.id.fbLoginLayout)
        waitUntil { login.requireActivity().isFinishing }

        assertEquals(MainActivity::class.java.name, login.requireActivity().started().opens())
        val user = stub.user(email)!!
        assertEquals("fb-$email", user["thirdPartyID"])
        assertEquals("Fiona Book", user["full_name"])
        assertEquals("https://pics.example/fiona.png", user["profile_pic"])
        assertEquals("fb-$email", TaxiApp.prefsCache.socialId)
        assertEquals(user["api_key"], TaxiApp.prefsCache.apiKey)
        assertEquals("https://pics.example/fiona.png", TaxiApp.prefsCache.userImage)
    }

    @Test
    fun googleAccountIsRegisteredWithItsIdThenSignedIn() {
        val email = email("google")
        GoogleSignIn.nextAccount = GoogleSignInAccount("g-$email", email, "Gina", "Gmail", "https://pics.example/gina.png")
        val login = openLogin()
        // Google sign-in goes through a started activity, so googleResult answers it with
        // RESULT_OK to complete the sign-in.
        googleResult(login, Activity.RESULT_OK)
        waitUntil { login.requireActivity().isFinishing }

        assertEquals(MainActivity::class.java.name, login.requireActivity().started().opens())
        val user = stub.user(email)!!
        assertEquals("g-$email", user["thirdPartyID"])
        assertEquals("Gina Gmail", user["full_name"])
        assertEquals(user["api_key"], TaxiApp.prefsCache.apiKey)
        // The joined Google name is stored in prefs as the user name as well as sent to the stub.
        assertEquals("Gina Gmail", TaxiApp.prefsCache.userName)
    }

    @Test
    fun cancelledOrRefusedSignInsShowTheirDialog() {
        val login = openLogin()
        val dialogs = login.childFragmentManager
        // nextAccount is null here because signedOut cleared it, and the click ends in the
        // connection_error dialog.
        login.click(R.id.fbLoginLayout)
        idle()
        assertEquals(login.getString(R.string.connection_error), dialogTitle(dialogs))

        // Removing every fragment from the child manager clears the earlier dialog, so dialogTitle
        // can only find one shown after this point.
        dialogs.fragments.forEach { dialogs.beginTransaction().remove(it).commitNow() }
        // A cancelled Google result shows the same connection_error dialog.
        googleResult(login, Activity.RESULT_CANCELED)
        idle()
        assertEquals(login.getString(R.string.connection_error), dialogTitle(dialogs))

        // An email that already has a password account: the id is not registered, so its sign-in is refused.
        val taken = email("taken")
        registerAtStub(taken, "secret123")
        dialogs.fragments.forEach { dialogs.beginTransaction().remove(it).commitNow() }
        LoginManager.nextAccount = AccessToken("fb-$taken", "Tom", "Taken", taken, "")
        login.click(R.id.fbLoginLayout)
        waitUntil { dialogTitle(dialogs) != null }
        assertEquals(login.getString(R.string.already_exists), dialogTitle(dialogs))
        // The refused sign-in leaves no Facebook token and no stored social id, and the login
        // activity keeps running.
        assertEquals(null, AccessToken.getCurrentAccessToken())
        assertEquals("", TaxiApp.prefsCache.socialId)
        assertEquals(false, login.requireActivity().isFinishing)
    }

    /** Presses the Google button and answers the sign-in intent the fragment started. */
    private fun googleResult(login: LoginFragment, resultCode: Int) {
        login.click(R.id.googleLoginLayout)
        // nextStartedActivityForResult holds the sign-in intent the fragment started;
        // receiveResult hands the result back for that intent, as if the sign-in activity had
        // returned it.
        val started = shadowOf(login.requireActivity()).nextStartedActivityForResult
        shadowOf(login.requireActivity()).receiveResult(started.intent, resultCode, Intent())
    }
}
