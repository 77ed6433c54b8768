/*
 * Covers both halves of a forgotten password. The email screen, opened from login, tells an
 * unknown address apart from a known one, which gets a reset link. The change screen, opened from
 * that link, sets the new password. The stub keeps the last reset link: the first test compares it
 * before and after a request, and the second turns it into a VIEW intent. The second test ends by
 * logging in with the old and then the new password, to show that only the new one works.
 */
package me.altenor.taxiapp.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.ui.activities.ForgottenPasswordChangeActivity
import me.altenor.taxiapp.ui.activities.ForgottenPasswordEmailActivity
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class PasswordResetTest : AccountTest() {

    @Test
    fun forgottenPasswordMailsAKnownEmailAndTellsAnUnknownOne() {
        val email = email("forgot")
        registerAtStub(email, "secret123")
        val login = openLogin()
        login.click(R.id.btnForgottenPass)
        // The forgotten-password button starts a separate activity instead of navigating, so the
        // test builds that activity from the started intent.
        val intent = login.requireActivity().started()
        assertEquals(ForgottenPasswordEmailActivity::class.java.name, intent.opens())
        val screen = Robolectric.buildActivity(ForgottenPasswordEmailActivity::class.java, intent).setup().get()
        val error = screen.findViewById<TextView>(R.id.errorEmailPass)

        // An unregistered address shows email_dont_exist inline, not in a dialog.
        send(screen, email("unknown"))
        waitUntil { error.isShown }
        assertEquals(screen.getString(R.string.email_dont_exist), error.text.toString())

        // Recording the last link before sending shows that this request, and not an earlier one,
        // produced a new link.
        val before = stub.lastResetLink()
        send(screen, email)
        // The earlier inline error is already hidden right after sending, checked before waiting
        // for the dialog.
        assertFalse(error.isShown)
        waitUntil { dialogTitle(screen.supportFragmentManager) != null }
        assertEquals(screen.getString(R.string.sent_request), dialogTitle(screen.supportFragmentManager))
        assertNotEquals(before, stub.lastResetLink())
    }

    @Test
    fun resetLinkSetsTheNewPasswordAndTheOldOneNoLongerSignsIn() {
        val email = email("reset")
        registerAtStub(email, "oldpass123")
        // Requests the link straight from the stub, with os "1" as a form field, instead of going
        // through the email screen.
        post("/forgotPassword?email=$email", "os" to "1")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastResetLink()))
        val app = RuntimeEnvironment.getApplication()
        // resolveActivity checks that the manifest routes the link to the change screen, as
        // opening the mailed link would.
        assertEquals(ForgottenPasswordChangeActivity::class.java.name,
            app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        val screen = Robolectric.buildActivity(ForgottenPasswordChangeActivity::class.java, link).setup().get()
        val button = screen.findViewById<Button>(R.id.btnChangePass)
        screen.findViewById<EditText>(R.id.inputNewPass).setText("newpass123")
        screen.findViewById<EditText>(R.id.inputRepeatPass).setText("newpass124")
        // A repeat that differs keeps the button disabled; it turns on only when both fields hold
        // the same password.
        assertFalse(button.isEnabled)
        screen.findViewById<EditText>(R.id.inputRepeatPass).setText("newpass123")
        assertTrue(button.isEnabled)
        button.performClick()
        waitUntil { dialogTitle(screen.supportFragmentManager) != null }
        assertEquals(screen.getString(R.string.password_changed), dialogTitle(screen.supportFragmentManager))
        // By the time the dialog shows, the stub's user already holds the new password.
        assertEquals("newpass123", stub.user(email)!!["password"])

        (screen.supportFragmentManager.fragments.last { it is CustomDialog } as CustomDialog).requireView()
            .findViewById<View>(R.id.btn_dialog_ok).performClick()
        // Confirming the dialog starts SplashActivity; openLogin then builds a fresh splash
        // instead of using that intent.
        assertEquals(SplashActivity::class.java.name, screen.started().opens())
        val login = openLogin()
        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, "oldpass123")
        login.click(R.id.loginSuccessBtn)
        // The old password is refused under the password field; logIn then reuses the same
        // fragment and types over both fields with the new password.
        waitUntil { login.text(R.id.passErrorLogin).isShown }
        assertEquals(MainActivity::class.java.name, logIn(login, email, "newpass123").opens())
    }

    private fun send(screen: AppCompatActivity, email: String) {
        screen.findViewById<EditText>(R.id.input_email).setText(email)
        screen.findViewById<View>(R.id.goToPassword).performClick()
    }
}
