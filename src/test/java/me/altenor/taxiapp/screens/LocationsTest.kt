/*
 * Tests the saved locations screen against the stub. A new user starts on the empty view. The add
 * dialog saves a named address that then shows as a row and in the stub's list, and deleting the
 * row empties both. Offline or with the service down, each failed attempt shows the connection
 * error once.
 */
package me.altenor.taxiapp.screens

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.myLocation.MyLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LocationsTest : SignedInScreenTest() {

    /**
     * Reads the user's saved locations straight from the stub, not from the screen.
     */
    private fun stored(apiKey: String) = post("/getUserLocations", "api_key" to apiKey)["data"].asJsonArray

    @Test
    fun addsAndDeletesASavedLocation() {
        val apiKey = signIn()
        val screen = open<MyLocationFragment>(R.id.nav_location)
        waitUntil { screen.find<View>(R.id.empty_location).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.find<View>(R.id.rv_locations).visibility)

        screen.find<View>(R.id.btnAddLocation).performClick()
        val dialog = latestDialog()
        val add = dialog.findViewById<TextView>(R.id.btnAddNewLocation)
        assertFalse(add.isEnabled)
        // A one-letter name keeps add disabled even with an address filled in; "Home" enables it.
        dialog.findViewById<EditText>(R.id.locationName).setText("H")
        dialog.findViewById<EditText>(R.id.addressName).setText("Main street 1")
        assertFalse(add.isEnabled)
        dialog.findViewById<EditText>(R.id.locationName).setText("Home")
        assertTrue(add.isEnabled)
        add.performClick()

        val list = screen.find<RecyclerView>(R.id.rv_locations)
        waitUntil { list.adapter?.itemCount == 1 && list.visibility == View.VISIBLE }
        // The stub must hold exactly one location with the typed title and address.
        assertEquals(listOf("Home" to "Main street 1"), stored(apiKey).map { it.asJsonObject["title"].asString to it.asJsonObject["address"].asString })
        assertTrue(screen.dialogTitles().contains(activity.getString(R.string.add_new_location)))
        // Idling lets the list lay out its row before the view holder is read.
        idle()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Home", row.findViewById<TextView>(R.id.locationTitle).text.toString())
        assertEquals("Main street 1", row.findViewById<TextView>(R.id.locationAddress).text.toString())
        assertEquals(View.GONE, screen.find<View>(R.id.empty_location).visibility)

        row.findViewById<View>(R.id.deleteLocation).performClick()
        waitUntil { screen.find<View>(R.id.empty_location).visibility == View.VISIBLE }
        assertEquals(0, stored(apiKey).size())
        assertTrue(screen.dialogTitles().contains(activity.getString(R.string.deleted_location)))
    }

    @Test
    fun offlineAddingShowsTheConnectionError() {
        signIn()
        val screen = open<MyLocationFragment>(R.id.nav_location)
        offline()
        screen.find<View>(R.id.btnAddLocation).performClick()
        idle()
        assertEquals(listOf(activity.getString(R.string.connection_error)), screen.dialogTitles())
    }

    @Test
    fun eachFailedAddShowsTheConnectionErrorOnce() {
        signIn()
        withServiceDown {
            val screen = open<MyLocationFragment>(R.id.nav_location)
            // Counts the connection error dialogs shown on the screen at the moment of the call.
            val errors = { screen.dialogTitles().count { it == activity.getString(R.string.connection_error) } }
            // added is the count of errors before this attempt, 0 then 1, so each wait ends at the
            // first new error.
            repeat(2) { added ->
                screen.find<View>(R.id.btnAddLocation).performClick()
                val dialog = latestDialog()
                dialog.findViewById<EditText>(R.id.locationName).setText("Home")
                dialog.findViewById<EditText>(R.id.addressName).setText("Main street 1")
                dialog.findViewById<View>(R.id.btnAddNewLocation).performClick()
                waitUntil { errors() > added }
            }
            // An answer shown more than once would be there by now.
            Thread.sleep(300)
            idle()
            // Two attempts must leave exactly two errors.
            assertEquals(2, errors())
        }
    }
}
