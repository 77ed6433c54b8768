/*
 * Tests the register screen reached from login. A complete form creates the user on the stub,
 * shows a success dialog and returns to login, where the new account signs in. Each invalid field
 * shows its own error, and the server refuses an email that is already registered. The private
 * register helper fills every field, ticks the terms and presses create, so each test begins from
 * a submitted form.
 */
package me.altenor.taxiapp.account

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.LoginFragment
import me.altenor.taxiapp.ui.register.RegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RegisterTest : AccountTest() {

    @Test
    fun registrationDialogLeadsToLoginWhereTheNewAccountSignsIn() {
        val email = email("register")
        val login = openLogin()
        val register = register(login, "Ana Maria Test", "067555111", email, "secret123", "secret123")
        waitUntil { dialogTitle(register.childFragmentManager) != null }
        assertEquals(register.getString(R.string.registration_success), dialogTitle(register.childFragmentManager))
        // The stub's user map holds the fields as registered, so name, phone and password are read
        // back from it.
        val user = stub.user(email)!!
        assertEquals("Ana Maria Test", user["full_name"])
        assertEquals("067555111", user["phone_number"])
        assertEquals("secret123", user["password"])

        (register.childFragmentManager.fragments.last { it is CustomDialog } as CustomDialog).requireView()
            .findViewById<View>(R.id.btn_dialog_ok).performClick()
        // The loading dialog's delayed dismiss runs after the register screen has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The login fragment is looked up again from the activity instead of reusing the one the
        // test started on.
        val again = current(login.requireActivity()) as LoginFragment
        assertEquals(MainActivity::class.java.name, logIn(again, email, "secret123").opens())
    }

    @Test
    fun eachFieldShowsItsErrorAndAnExistingEmailIsRefused() {
        val taken = email("taken")
        registerAtStub(taken, "secret123")
        val register = register(openLogin(), "Ana", "067555111", email("new"), "secret123", "secret123")
        // The name "Ana" is rejected with the name error, and typing a fuller name hides that
        // error without another click.
        assertTrue(register.text(R.id.nameError).isShown)

        // errorOn types one bad value and presses create, then checks that the given error view is
        // shown; it returns the same fragment for chaining.
        fun errorOn(field: Int, value: String, error: Int): RegisterFragment {
            register.type(field, value)
            register.click(R.id.createAccountBtn)
            assertTrue(register.text(error).isShown)
            return register
        }
        register.type(R.id.nameSurnameReg, "Ana Test")
        assertFalse(register.text(R.id.nameError).isShown)
        // A two-digit phone shows the phone error, and "ana@" shows email_bad.
        errorOn(R.id.phoneNumberReg, "12", R.id.phoneError)
        register.type(R.id.phoneNumberReg, "067555111")
        errorOn(R.id.emailReg, "ana@", R.id.emailError)
        assertEquals(register.getString(R.string.email_bad), register.text(R.id.emailError).text.toString())
        // The taken address passes the format check, so it is caught only at the end, once the
        // request reaches the stub.
        register.type(R.id.emailReg, taken)
        errorOn(R.id.passwordReg, "short", R.id.passOneError)
        register.type(R.id.passwordReg, "secret123")
        errorOn(R.id.passwordRepeatReg, "short", R.id.passTwoError)
        // The repeat field is tried twice: first too short, then a different password, which shows
        // password_dont_match.
        errorOn(R.id.passwordRepeatReg, "secret124", R.id.passTwoError)
        assertTrue(register.text(R.id.passOneError).isShown)
        assertEquals(register.getString(R.string.password_dont_match), register.text(R.id.passTwoError).text.toString())

        register.type(R.id.passwordRepeatReg, "secret123")
        register.click(R.id.createAccountBtn)
        // With every field valid the request goes out, and the stub's refusal shows email_existing
        // under the email field.
        waitUntil { register.text(R.id.emailError).isShown }
        assertEquals(register.getString(R.string.email_existing), register.text(R.id.emailError).text.toString())
        // The existing account keeps its original name, so the refused registration did not
        // overwrite it.
        assertEquals("Ana Test", stub.user(taken)!!["full_name"])
    }

    /** Opens the register screen from login, fills it in, ticks the terms and presses create. */
    private fun register(login: Fragment, name: String, phone: String, email: String, password: String, repeated: String): RegisterFragment {
        login.click(R.id.btnRegister)
        idle()
        val register = current(login.requireActivity()) as RegisterFragment
        register.type(R.id.nameSurnameReg, name)
        register.type(R.id.phoneNumberReg, phone)
        register.type(R.id.emailReg, email)
        register.type(R.id.passwordReg, password)
        register.type(R.id.passwordRepeatReg, repeated)
        // Create stays disabled with every field filled until the terms box is ticked. Once
        // ticked, it is enabled even for invalid values, because field errors appear only after
        // pressing it.
        assertFalse(register.text(R.id.createAccountBtn).isEnabled)
        register.click(R.id.checkboxRegister)
        assertTrue(register.text(R.id.createAccountBtn).isEnabled)
        register.click(R.id.createAccountBtn)
        return register
    }
}
