/*
 * Robolectric tests of ride pushes. Each message is handed to
 * MyFirebaseMessagingService.onMessageReceived. The tests then check the notification, the
 * TaxiDialog tagged taxi, the fabLayout button and the ride fields in TaxiApp.prefsCache. Frames
 * are paused before each test, so time moves only through idleFor. settle advances two seconds
 * after each push or tap, and a 61-second idleFor lets a one-minute countdown expire. Cases cover
 * cancelling through the service, a failed cancel, recreation from saved state, cancelled-status
 * pushes, pushes without minutes, and a second ride arriving while one is stored.
 */
package me.altenor.taxiapp.taxi

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.main.SignedIn
import me.altenor.taxiapp.notifications.MyFirebaseMessagingService
import me.altenor.taxiapp.notifications.TaxiDriveEvent
import me.altenor.taxiapp.ui.dialog.CancelRideDialog
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.TaxiDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class RideTrackingTest : SignedIn() {

    /**
     * Frames come only as the clock moves, so the count-down animations run in step with idleFor
     * instead of to their end in one idle.
     */
    @Before
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
    }

    /** Two seconds: the frame that shows a dialog, then the work its window waited for. */
    private fun settle() = repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * A new service instance is set up for every push. setData passes the pairs as the message's
     * data map, and settle afterwards lets the dialog and its work appear.
     */
    private fun push(vararg data: Pair<String, String>) {
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("taxi@fcm.googleapis.com").setData(mapOf(*data)).build())
        settle()
    }

    /**
     * Counts the notifications recorded by the shadow NotificationManager of the activity's
     * context.
     */
    private fun notifications(main: MainActivity) =
        shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications.size

    private fun taxiDialog(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("taxi") as TaxiDialog

    private fun fab(main: MainActivity) = main.findViewById<View>(R.id.fabLayout)

    @Test
    fun pushShowsTheRideTheFabReopensItAndCancellingCallsTheService() {
        signIn()
        // The ride is requested directly with keyed, so the push carries a vehicle number the stub
        // knows and cancelTaxi later has a real id to look up.
        val rideId = keyed("requestTaxi", "start" to "Hotel Podgorica", "destination" to "Airport")["id"].asString
        val vehicle = keyed("taxiHistory")["data"].asJsonArray.single().asJsonObject["vehicle_number"].asString
        val main = startMain()
        // What OrderTaxiFragment stores for a requested ride.
        TaxiApp.prefsCache.taxiDriveID = rideId

        // A one-minute push stores the vehicle and posts one notification. It also shows the
        // dialog with the vehicle number formatted as an Int through taxi_drive_incoming and "1"
        // in the minutes view.
        push("vehicle_number" to vehicle, "minutes" to "1")
        assertEquals(vehicle, TaxiApp.prefsCache.taxiDriveNumber)
        assertEquals(1, notifications(main))
        val dialog = taxiDialog(main)
        val view = dialog.requireView()
        assertEquals(main.getString(R.string.taxi_drive_incoming, vehicle.toInt()),
            view.findViewById<TextView>(R.id.info_msg_txt).text.toString())
        assertEquals("1", view.findViewById<TextView>(R.id.timeMinutesTxt).text.toString())
        assertEquals(View.VISIBLE, fab(main).visibility)

        // Cancelling the dialog window removes the fragment but leaves the FAB. Clicking the FAB
        // adds the same TaxiDialog instance back.
        dialog.dialog!!.cancel()
        settle()
        assertFalse(dialog.isAdded)
        fab(main).performClick()
        settle()
        assertTrue(dialog.isAdded)

        // Cancel asks for confirmation in a separate dialog. After yes, a CancelRideDialog
        // appears, the ride dialog and FAB go away and the stored number is cleared. The stub no
        // longer knows the ride id.
        dialog.requireView().findViewById<View>(R.id.cancelDriveBtn).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is CancelRideDialog } }
        settle()
        assertFalse(dialog.isAdded)
        assertEquals(View.GONE, fab(main).visibility)
        assertEquals("", TaxiApp.prefsCache.taxiDriveNumber)
        assertEquals("no ride with this ID", keyed("cancelTaxi", "taxi_id" to rideId)["error"].asString)

        // The cancelled ride's time running out doesn't clear the next ride.
        push("vehicle_number" to "101", "minutes" to "3")
        // 61 seconds outlasts the cancelled ride's one-minute countdown but not the new ride's
        // three minutes, so vehicle 101 must still be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("101", TaxiApp.prefsCache.taxiDriveNumber)
    }

    @Test
    fun aCancelThatFailsKeepsTheRideAndSaysSo() {
        signIn()
        withServiceDown {
            val main = startMain()
            push("vehicle_number" to "102", "minutes" to "5")
            val dialog = taxiDialog(main)
            dialog.requireView().findViewById<View>(R.id.cancelDriveBtn).performClick()
            settle()
            // Earlier dialogs stay in getShownDialogs, so yes is pressed on the last one that has
            // it. Each wait round advances the paused clock by 100 ms so the error CustomDialog
            // can appear inside TaxiDialog.
            ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.btn_yes) != null }.findViewById<View>(R.id.btn_yes).performClick()
            waitUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                dialog.childFragmentManager.fragments.any { it is CustomDialog }
            }
            // A failed cancel leaves the ride dialog visible, the number stored and the FAB shown.
            assertTrue(dialog.isVisible)
            assertEquals("102", TaxiApp.prefsCache.taxiDriveNumber)
            assertEquals(View.VISIBLE, fab(main).visibility)
        }
    }

    @Test
    fun theSheetIsRecreatedWithItsActivity() {
        signIn()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        push("vehicle_number" to "102", "minutes" to "5")
        val state = Bundle()
        // The first activity goes through pause, stop, saveInstanceState and destroy in lifecycle
        // order. The second is set up from that Bundle and must rebuild exactly one TaxiDialog
        // with vehicle 102's text.
        first.pause().stop().saveInstanceState(state).destroy()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup(state)
        settle()
        val sheet = second.get().supportFragmentManager.fragments.filterIsInstance<TaxiDialog>().single()
        assertEquals(second.get().getString(R.string.taxi_drive_incoming, 102),
            sheet.requireView().findViewById<TextView>(R.id.info_msg_txt).text.toString())
        // Stopped, so that later tests' rides don't reach it.
        second.pause().stop().destroy()
    }

    @Test
    fun cancelledPushShowsTheCancelledDialogOnce() {
        signIn()
        val main = startMain()
        // A status 0 push with a body posts one notification. A following status 1 push adds no
        // second CustomDialog, and taxiDriveCanceled ends false.
        push("status" to "0", "body" to "Your ride was cancelled")
        assertEquals(1, notifications(main))
        push("status" to "1", "body" to "Ride update")
        assertEquals(1, main.supportFragmentManager.fragments.filterIsInstance<CustomDialog>().size)
        assertFalse(TaxiApp.prefsCache.taxiDriveCanceled)
    }

    @Test
    fun aRideWithoutMinutesIsNotTaken() {
        signIn()
        TaxiApp.prefsCache.langSelected = true
        val app = RuntimeEnvironment.getApplication()
        // Both SplashActivity and MainActivity start with a vehicle_number extra, and then a push
        // carries only that number. With no minutes, nothing is stored and the FAB stays hidden.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java).putExtra("vehicle_number", "102")).setup()
        val main = startMain(Intent(app, MainActivity::class.java).putExtra("vehicle_number", "102"))
        push("vehicle_number" to "102")
        assertEquals("", TaxiApp.prefsCache.taxiDriveNumber)
        assertEquals(View.GONE, fab(main).visibility)
    }

    @Test
    fun endOfTheTimeClearsTheRide() {
        signIn()
        val main = startMain()
        push("vehicle_number" to "102", "minutes" to "1")
        val dialog = taxiDialog(main)
        assertTrue(dialog.isVisible)
        // A drive event while the ride is shown opens no second dialog.
        EventBus.getDefault().post(TaxiDriveEvent())
        settle()
        assertEquals(listOf(dialog), main.supportFragmentManager.fragments.filterIsInstance<TaxiDialog>())
        // A second ride's push is not taken while one is stored.
        push("vehicle_number" to "101", "minutes" to "3")
        assertEquals("102", TaxiApp.prefsCache.taxiDriveNumber)
        assertEquals("1", TaxiApp.prefsCache.taxiDriveMinutes)
        // After 61 seconds the one-minute countdown has ended. The number is cleared, the FAB is
        // gone and the dialog is removed, while the three-minute push in between changed neither
        // stored field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("", TaxiApp.prefsCache.taxiDriveNumber)
        assertEquals(View.GONE, fab(main).visibility)
        assertFalse(dialog.isAdded)
    }
}
