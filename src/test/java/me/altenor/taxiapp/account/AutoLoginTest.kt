/*
 * Checks what a later splash start does with credentials already in TaxiApp.prefsCache. A stored
 * email and password, or a stored social id, signs in and opens MainActivity. A refused or
 * unreachable sign-in leaves the splash on the login destination. Each test seeds the stub and the
 * prefs first, then starts the splash and waits either for it to finish or for its nav
 * destination.
 */
package me.altenor.taxiapp.account

import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import org.junit.Assert.assertEquals
import org.junit.Test

class AutoLoginTest : AccountTest() {

    @Test
    fun storedEmailAndPasswordLogInOnTheirOwnAndARefusalGoesToLogin() {
        val email = email("auto")
        registerAtStub(email, "secret123")
        TaxiApp.prefsCache.userEmail = email
        TaxiApp.prefsCache.userPassword = "secret123"
        val splash = startSplash()
        // Success shows as the splash finishing itself; the api key it stored must equal the one
        // the stub holds for this user.
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, splash.started().opens())
        assertEquals(stub.user(email)!!["api_key"], TaxiApp.prefsCache.apiKey)

        // Same stored email, wrong password: the second splash must stay alive on the login
        // destination instead of finishing.
        TaxiApp.prefsCache.userPassword = "changed12"
        val refused = startSplash()
        waitUntil { destination(refused) == R.id.loginFragment }
        assertEquals(false, refused.isFinishing)
    }

    @Test
    fun storedSocialIdSignsInWithSocialSignIn() {
        val email = email("social-auto")
        post("/registerWithThirdPartyAccount", "email" to email, "full_name" to "Sam Social", "thirdPartyID" to "g-$email")
        TaxiApp.prefsCache.socialId = "g-$email"
        // The token set here is later read from the stub's user, so the social sign-in must send
        // it along.
        TaxiApp.prefsCache.firebaseToken = "token-social"
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, splash.started().opens())
        assertEquals(stub.user(email)!!["api_key"], TaxiApp.prefsCache.apiKey)
        assertEquals("Sam Social", TaxiApp.prefsCache.userName)
        assertEquals("token-social", stub.user(email)!!["firebase_token"])
    }

    @Test
    fun aSocialSignInThatCantReachTheServiceGoesToLoginAndKeepsTheStoredUser() {
        withServiceDown {
            TaxiApp.prefsCache.socialId = "g-down"
            TaxiApp.prefsCache.userName = "Sam Social"
            val splash = startSplash()
            waitUntil { destination(splash) == R.id.loginFragment }
            // The stored user name survives the failed attempt while the api key stays empty;
            // comparing one pair shows both values on a mismatch.
            assertEquals("Sam Social" to "", TaxiApp.prefsCache.userName to TaxiApp.prefsCache.apiKey)
        }
    }

    @Test
    fun rememberMeOffKeepsTheStoredLoginFromSigningIn() {
        val email = email("forget")
        registerAtStub(email, "secret123")
        val login = openLogin()
        // One click turns remember-me off, so the box must start checked.
        login.click(R.id.rememberMeCheckbox)
        logIn(login, email, "secret123")
        assertEquals(email, TaxiApp.prefsCache.userEmail)

        val splash = startSplash()
        // The email is still stored after login, yet the new splash is on login at once, with no
        // waiting: with remember-me off, the stored login is not used to sign in.
        assertEquals(R.id.loginFragment, destination(splash))
    }
}
