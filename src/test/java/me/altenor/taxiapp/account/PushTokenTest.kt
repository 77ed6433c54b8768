/*
 * Checks that a new Firebase token passed to MyFirebaseMessagingService.onNewToken is kept in
 * prefs and sent to the stub. The first token goes with a registration made through the register
 * screen. A second token goes with the automatic login on the next splash start.
 */
package me.altenor.taxiapp.account

import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.notifications.MyFirebaseMessagingService
import me.altenor.taxiapp.ui.register.RegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PushTokenTest : AccountTest() {

    @Test
    fun newTokenIsStoredAndSentWithTheNextRegistrationAndLogin() {
        // The service is built and created through Robolectric, so onNewToken can be called on it
        // directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        assertEquals("token-1", TaxiApp.prefsCache.firebaseToken)

        val email = email("push")
        val login = openLogin()
        login.click(R.id.btnRegister)
        idle()
        val register = current(login.requireActivity()) as RegisterFragment
        register.type(R.id.nameSurnameReg, "Pia Push")
        register.type(R.id.phoneNumberReg, "067555222")
        register.type(R.id.emailReg, email)
        register.type(R.id.passwordReg, "secret123")
        register.type(R.id.passwordRepeatReg, "secret123")
        register.click(R.id.checkboxRegister)
        register.click(R.id.createAccountBtn)
        // The registration is asynchronous; the user appearing on the stub marks that the request,
        // with its token, has arrived.
        waitUntil { stub.user(email) != null }
        assertEquals("token-1", stub.user(email)!!["firebase_token"])

        // The registration stored the login, so the next start logs in on its own.
        service.onNewToken("token-2")
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        // The stub's token changes to the second one only if the automatic login sends the token
        // stored at that moment.
        assertEquals("token-2", stub.user(email)!!["firebase_token"])
    }
}
