package me.altenor.taxiapp.account

import android.view.View
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AccountTest() {

    @Test
    fun loginOpensMainActivityWithTheUserStored() {
        val email = email("login")
        registerAtStub(email, "secret123", "profile_pic" to "/uploads/me.png")
        val login = openLogin()
        val button = login.text(R.id.loginSuccessBtn)
        login.type(R.id.etEmailLogin, "not-an-email")
        login.type(R.id.etPasswordLogin, "secret123")
        assertFalse(button.isEnabled)
        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, "short")
        assertFalse(button.isEnabled)
        login.type(R.id.etPasswordLogin, "secret123")
        assertTrue(button.isEnabled)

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
        login.type(R.id.etEmailLogin, email("nobody"))
        login.type(R.id.etPasswordLogin, "secret123")
        login.click(R.id.loginSuccessBtn)
        waitUntil { login.text(R.id.emailErrorLogin).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.invalid_email), login.text(R.id.emailErrorLogin).text.toString())

        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, "wrongpass1")
        assertEquals(View.GONE, login.text(R.id.emailErrorLogin).visibility)
        login.click(R.id.loginSuccessBtn)
        waitUntil { login.text(R.id.passErrorLogin).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.invalid_password), login.text(R.id.passErrorLogin).text.toString())
        assertEquals(View.GONE, login.text(R.id.emailErrorLogin).visibility)
        assertFalse(login.requireActivity().isFinishing)
    }
}
