/*
 * Tests the complaint form. Send is enabled only with a chosen type and a long enough message. An
 * offline send shows a connection error and keeps the form usable. An online send reaches the stub
 * with the spinner position as type and shows one answer per message. The chosen type and message
 * also survive activity recreation.
 */
package me.altenor.taxiapp.screens

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.impressions.ImpressionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ImpressionsTest : SignedInScreenTest() {

    @Test
    fun sendsAComplaintOnlyWithATypeAndAMessage() {
        signIn()
        val screen = open<ImpressionsFragment>(R.id.nav_impressions)
        val send = screen.find<Button>(R.id.btnSend)
        val message = screen.find<EditText>(R.id.messageText)
        val spinner = screen.find<Spinner>(R.id.spinner)
        assertFalse(send.isEnabled)
        message.setText("Driver was late")
        assertFalse(send.isEnabled)  // no type chosen yet
        // The spinner as on a device: the selection reaches the listener on the next layout, with the selected view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            spinner.setSelection(2)
            idle()
        } finally {
            // Cleared in finally so later tests get the default spinner behaviour even if
            // selection throws.
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
        assertTrue(send.isEnabled)
        // A two-letter message disables send again, even with a type chosen.
        message.setText("ab")
        assertFalse(send.isEnabled)
        message.setText("Driver was late")
        assertTrue(send.isEnabled)

        // offline returns a function that restores the network, called once the failure has been
        // checked.
        val online = offline()
        send.performClick()
        idle()
        assertEquals(listOf(activity.getString(R.string.connection_error)), screen.dialogTitles())
        assertTrue(send.isEnabled)
        online()

        send.performClick()
        waitUntil { stub.complaints().any { it["email"] == email } }
        // The type sent is the spinner position as text, "2" here.
        assertEquals(mapOf("email" to email, "type" to "2", "message" to "Driver was late"), stub.complaints().last { it["email"] == email })
        waitUntil { screen.dialogTitles().contains(activity.getString(R.string.suggestion)) }

        // A second message shows only its own answer; the stub answers it once the lock is let go.
        message.setText("Driver was late again")
        // Inside the lock, a count of two would mean the new click showed an answer already given.
        synchronized(stub) {
            send.performClick()
            // Pending child transactions run first, so any dialog the click added is counted.
            screen.childFragmentManager.executePendingTransactions()
            assertEquals(1, screen.dialogTitles().count { it == activity.getString(R.string.suggestion) })
        }
        waitUntil { screen.dialogTitles().count { it == activity.getString(R.string.suggestion) } == 2 }
        assertEquals(2, stub.complaints().count { it["email"] == email })
    }

    @Test
    fun theChosenTypeAndMessageSurviveRecreation() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val screen = navigate<ImpressionsFragment>(R.id.nav_impressions)
        screen.find<EditText>(R.id.messageText).setText("Driver was late")
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            screen.find<Spinner>(R.id.spinner).setSelection(2)
            idle()
            // The property stays set across recreation so the restored spinner reports its
            // selection the device way; the form is then read through shown, since the old
            // fragment belongs to the destroyed activity.
            activity = controller.recreate().get()
            idle()
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
        assertTrue(shown<ImpressionsFragment>().find<Button>(R.id.btnSend).isEnabled)
    }
}
