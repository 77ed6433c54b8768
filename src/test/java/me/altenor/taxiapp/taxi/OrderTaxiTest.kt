/*
 * Robolectric tests of the taxi ordering tab. Each test signs in on the stub, starts MainActivity,
 * and finds OrderTaxiFragment among the children of the current navigation fragment. The tests
 * type into the start, destination and extra fields, pick a point in the map dialog and tap order.
 * They then read the ride the stub recorded through keyed taxiHistory calls and compare its id
 * with TaxiApp.prefsCache.taxiDriveID. Further cases cover saved locations, a fleet with no free
 * vehicles, an unreachable service, and the map dialog surviving activity recreation.
 */
package me.altenor.taxiapp.taxi

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.main.SignedIn
import me.altenor.taxiapp.ui.dialog.ChooseLocationMapDialog
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.TaxiRequestedDialog
import me.altenor.taxiapp.ui.taxi.OrderTaxiFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class OrderTaxiTest : SignedIn() {

    /**
     * The tab is a child of the primary navigation fragment, not of the host itself. single()
     * fails the test if there is not exactly one such tab.
     */
    private fun taxiTab(main: MainActivity): OrderTaxiFragment {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<OrderTaxiFragment>().single()
    }

    /**
     * Returns the EditText itself rather than its text, so callers can both set text and read the
     * error.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<EditText>(id)

    /**
     * Filters the tab's CustomDialogs by title text, so a count tells whether a given dialog was
     * shown once or twice.
     */
    private fun dialogs(taxi: OrderTaxiFragment, title: Int) =
        taxi.childFragmentManager.fragments.filterIsInstance<CustomDialog>().filter {
            it.view?.findViewById<TextView>(R.id.dialog_title)?.text?.toString() == taxi.getString(title)
        }

    @Test
    fun orderSendsStartDestinationMapPointAndExtrasAndShowsTheRequestedDialog() {
        signIn()
        val taxi = taxiTab(startMain())
        val order = taxi.requireView().findViewById<View>(R.id.orderTaxiBtn)

        // Ordering with an empty start sets the enter_location error on the field. The button is
        // disabled for a two-letter start and enabled at three letters.
        order.performClick()
        assertEquals(taxi.getString(R.string.enter_location), taxi.text(R.id.startLocationTxt).error)
        taxi.text(R.id.startLocationTxt).setText("Ab")
        assertFalse(order.isEnabled)
        taxi.text(R.id.startLocationTxt).setText("Abc")
        assertTrue(order.isEnabled)

        // The pin opens ChooseLocationMapDialog under the MAP_DIALOG_FRAGMENT tag. The camera is
        // moved in code, and confirm must remove the dialog. These coordinates are later expected
        // as start_lat and start_lon with zero tolerance.
        taxi.requireView().findViewById<View>(R.id.locationPinImg).performClick()
        idle()
        val map = taxi.childFragmentManager.findFragmentByTag("MAP_DIALOG_FRAGMENT") as ChooseLocationMapDialog
        map.requireView().findViewById<MapView>(R.id.chooseLocationMapView)
            .getMapAsync { it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(42.4304, 19.2594), 14f)) }
        idle()
        map.requireView().findViewById<View>(R.id.confirmLocationButton).performClick()
        idle()
        assertFalse(map.isAdded)

        // Right after order, the start field is empty. Once the request finishes, the
        // taxiRequested dialog shows and the stub's ride holds all three texts along with the map
        // point.
        taxi.text(R.id.startLocationTxt).setText("Hotel Podgorica")
        taxi.text(R.id.destinationLocationTxt).setText("Airport")
        taxi.text(R.id.additionalOptions).setText("Two suitcases")
        order.performClick()
        assertEquals("", taxi.text(R.id.startLocationTxt).text.toString())
        waitUntil { taxi.childFragmentManager.findFragmentByTag("taxiRequested") is TaxiRequestedDialog }

        // taxiHistory must hold exactly one ride, and prefsCache.taxiDriveID must equal its id.
        val ride = keyed("taxiHistory")["data"].asJsonArray.single().asJsonObject
        assertEquals(ride["id"].asString, TaxiApp.prefsCache.taxiDriveID)
        assertEquals("Hotel Podgorica", ride["start"].asString)
        assertEquals("Airport", ride["destination"].asString)
        assertEquals(42.4304, ride["start_lat"].asDouble, 0.0)
        assertEquals(19.2594, ride["start_lon"].asDouble, 0.0)
        assertEquals("Two suitcases", ride["additional"].asString)

        // A second order shows only its own answer, and its ride is stored; the stub answers it
        // once the lock is let go, so the answer can't come in before the check.
        taxi.childFragmentManager.findFragmentByTag("taxiRequested")!!.requireView().findViewById<View>(R.id.popup_yes_btn).performClick()
        taxi.text(R.id.startLocationTxt).setText("Airport")
        // executePendingTransactions makes any dialog the click adds visible to findFragmentByTag.
        // A leftover answer from the first order would therefore fail assertNull while the stub's
        // monitor is held.
        synchronized(stub) {
            order.performClick()
            taxi.childFragmentManager.executePendingTransactions()
            assertNull(taxi.childFragmentManager.findFragmentByTag("taxiRequested"))
        }
        waitUntil { taxi.childFragmentManager.findFragmentByTag("taxiRequested") is TaxiRequestedDialog }
        // last() is the second ride, and the stored drive id must have moved to it.
        val second = keyed("taxiHistory")["data"].asJsonArray.last().asJsonObject
        assertEquals(second["id"].asString, TaxiApp.prefsCache.taxiDriveID)
    }

    @Test
    fun theMapPickerWorksOnAfterTheScreenIsRecreated() {
        signIn()
        // Keeping the controller allows recreate(), which rebuilds the activity. The map dialog
        // opened before must come back under the same tag and still close on confirm.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        taxiTab(controller.get()).requireView().findViewById<View>(R.id.locationPinImg).performClick()
        idle()
        val taxi = taxiTab(controller.recreate().get())
        idle()
        val map = taxi.childFragmentManager.findFragmentByTag("MAP_DIALOG_FRAGMENT") as ChooseLocationMapDialog
        map.requireView().findViewById<View>(R.id.confirmLocationButton).performClick()
        idle()
        assertFalse(map.isAdded)
    }

    @Test
    fun savedLocationsFillTheSheetATapSetsTheStartAndDeleteRemovesOne() {
        signIn()
        keyed("addUserLocation", "title" to "Home", "address" to "Njegoseva 12", "lon" to "19.26", "lan" to "42.44")
        keyed("addUserLocation", "title" to "Work", "address" to "Bulevar 5", "lon" to "19.25", "lan" to "42.43")
        val taxi = taxiTab(startMain())
        // The adapter fills asynchronously. The idle that follows lets RecyclerView lay out, so
        // findViewHolderForAdapterPosition returns holders and not null.
        waitUntil { taxi.requireView().findViewById<RecyclerView>(R.id.favoriteLocationsRecyclerView).adapter?.itemCount == 2 }
        val list = taxi.requireView().findViewById<RecyclerView>(R.id.favoriteLocationsRecyclerView)
        idle()

        // Tapping the first saved location copies its address into the start field, which is long
        // enough to enable ordering.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.myLocationItemLabels).performClick()
        assertEquals("Njegoseva 12", taxi.text(R.id.startLocationTxt).text.toString())
        assertTrue(taxi.requireView().findViewById<View>(R.id.orderTaxiBtn).isEnabled)

        // Deleting position 1 shrinks the list to one item and removes that location on the stub,
        // leaving only the title Home.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.deleteLocation).performClick()
        waitUntil { taxi.requireView().findViewById<RecyclerView>(R.id.favoriteLocationsRecyclerView).adapter?.itemCount == 1 }
        val left = keyed("getUserLocations")["data"].asJsonArray
        assertEquals(listOf("Home"), left.map { it.asJsonObject["title"].asString })
    }

    @Test
    fun busyFleetShowsNoFreeVehicles() {
        signIn()
        // Takes every free taxi of the stub's fleet.
        while (keyed("requestTaxi", "start" to "Depot", "destination" to "")["success"].asBoolean) Unit
        val taxi = taxiTab(startMain())
        taxi.text(R.id.startLocationTxt).setText("Hotel Podgorica")
        taxi.requireView().findViewById<View>(R.id.orderTaxiBtn).performClick()
        // With no vehicle free, the app's own order shows taxi_no_free_vehicles once and stores no
        // drive id.
        waitUntil { dialogs(taxi, R.string.taxi_no_free_vehicles).size == 1 }
        assertEquals("", TaxiApp.prefsCache.taxiDriveID)
    }

    @Test
    fun stubDownShowsTheConnectionDialogs() {
        // An empty phone at sign-in makes MainActivity show a dialog with an inputName field.
        // single() requires exactly one such dialog among those shown.
        signIn(phone = "")
        withServiceDown {
            val main = startMain()
            // The phone dialog keeps a valid number and stays open when it can't be sent.
            val phone = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.inputName) != null }
            phone.findViewById<EditText>(R.id.inputName).setText("+38267123456")
            phone.findViewById<View>(R.id.btnChangeName).performClick()
            waitUntil { main.supportFragmentManager.fragments.any { it is CustomDialog } }
            // The valid number is kept in prefsCache even though sending it failed, and the phone
            // dialog stays open.
            assertEquals("+38267123456", TaxiApp.prefsCache.userPhone)
            assertTrue(phone.isShowing)

            val taxi = taxiTab(main)
            // Loading the saved locations already fails.
            waitUntil { dialogs(taxi, R.string.connection_error).size == 1 }
            taxi.text(R.id.startLocationTxt).setText("Hotel Podgorica")
            taxi.requireView().findViewById<View>(R.id.orderTaxiBtn).performClick()
            // The second connection_error dialog comes from the order itself, after the one from
            // loading saved locations, and no drive id is stored.
            waitUntil { dialogs(taxi, R.string.connection_error).size == 2 }
            assertEquals("", TaxiApp.prefsCache.taxiDriveID)
        }
    }
}
