/*
 * Drives MainActivity as a signed-in user through two flows. A user with an empty phone gets a
 * dialog that refuses an invalid number and only stores and sends a valid one. The phone icon
 * opens the taxi call dialog, whose button starts a dial intent for the configured number. Each
 * test signs in before starting the activity.
 */
package me.altenor.taxiapp.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.dialog.TaxiCallDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainScreenTest : SignedIn() {

    @Test
    fun userWithoutPhoneMustGiveAValidOne() {
        signIn(phone = "")
        val main = startMain()
        // The phone dialog is picked among all shown dialogs as the one holding inputName; single
        // fails if none or more than one has it.
        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.inputName) != null }
        val input = dialog.findViewById<EditText>(R.id.inputName)
        val save = dialog.findViewById<TextView>(R.id.btnChangeName)
        val error = dialog.findViewById<TextView>(R.id.dataError)

        // "12" is not a valid phone, so save stays disabled, yet a forced click still only shows
        // the error and leaves the cached phone and the dialog unchanged.
        input.setText("12")
        assertFalse(save.isEnabled)
        save.performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(main.getString(R.string.phone_not_valid), error.text.toString())
        assertEquals("", TaxiApp.prefsCache.userPhone)
        assertTrue(dialog.isShowing)

        input.setText("+38267123456")
        assertEquals(View.GONE, error.visibility)
        assertTrue(save.isEnabled)
        save.performClick()
        assertEquals("+38267123456", TaxiApp.prefsCache.userPhone)
        // The cache is set at once on save, but the stub's user record is checked only after the
        // dialog has closed.
        waitUntil { !dialog.isShowing }
        assertEquals("+38267123456", stub.user(email)!!["phone_number"])
    }

    @Test
    fun phoneIconOpensTheTaxiCallDialog() {
        signIn()
        val main = startMain()
        // No dialog may be up at start, since this user already has a phone.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        main.findViewById<View>(R.id.telephone).performClick()
        idle()
        val call = main.supportFragmentManager.findFragmentByTag("call") as TaxiCallDialog
        val number = main.getString(R.string.taxi_phone_number)
        assertEquals(number, call.requireView().findViewById<TextView>(R.id.taxi_call_number).text.toString())

        call.requireView().findViewById<View>(R.id.btn_taxi_call).performClick()
        // Robolectric records started activities instead of running them, so the dial intent is
        // read back from the activity's shadow.
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$number", dial.dataString)
    }
}
