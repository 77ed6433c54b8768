/*
 * Checks the ride history screen. A ride requested on the stub is listed. Rating it through the
 * row's dialog updates both the stub and the row's smile icon. A user without rides sees the empty
 * view, and with the network off only a connection error appears and no list is filled.
 */
package me.altenor.taxiapp.screens

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.history.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryTest : SignedInScreenTest() {

    @Test
    fun listsTheRidesAndRatesOne() {
        val apiKey = signIn()
        // The ride is created directly on the stub before the screen opens, so the first load
        // already returns one row.
        val ride = post("/requestTaxi", "api_key" to apiKey, "start" to "Airport", "destination" to "Old town",
            "start_lat" to "42.4", "start_lon" to "19.2", "destination_lat" to "42.44", "destination_lon" to "19.26", "additional" to "")
        assertTrue(ride["success"].asBoolean)
        val screen = open<HistoryFragment>(R.id.nav_history)
        val list = screen.find<RecyclerView>(R.id.rv_history)
        waitUntil { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.GONE, screen.find<View>(R.id.noItemLayout).visibility)
        var row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Airport", row.findViewById<TextView>(R.id.taxiStart).text.toString())
        assertEquals("Old town", row.findViewById<TextView>(R.id.taxiEnd).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.taxiId).text.isNotBlank())
        // An unrated ride has no smile icon.
        assertNull(row.findViewById<ImageView>(R.id.taxiSmile).drawable)

        row.findViewById<View>(R.id.history_container).performClick()
        val rating = latestDialog()
        val rate = rating.findViewById<Button>(R.id.btnRateTaxi)
        // Rate stays disabled until a score is picked; choosing four enables it and shows that
        // score's ring.
        assertFalse(rate.isEnabled)
        rating.findViewById<View>(R.id.rate_four).performClick()
        assertTrue(rate.isEnabled)
        assertEquals(View.VISIBLE, rating.findViewById<View>(R.id.elipseFour).visibility)
        rate.performClick()
        assertFalse(rating.isShowing)
        assertEquals(activity.getString(R.string.rate_success), latestDialog().findViewById<TextView>(R.id.dialog_title).text.toString())

        // The stub's history is polled until the rating reads 4, then the row is polled until it
        // is rebound with an icon.
        waitUntil { post("/taxiHistory", "api_key" to apiKey)["data"].asJsonArray[0].asJsonObject["rating"].asInt == 4 }
        waitUntil {
            // The row is fetched again on each poll, since rebinding may give a new view holder.
            row = list.findViewHolderForAdapterPosition(0)?.itemView ?: return@waitUntil false
            row.findViewById<ImageView>(R.id.taxiSmile).drawable != null
        }
        val icon = (row.findViewById<ImageView>(R.id.taxiSmile).drawable as BitmapDrawable).bitmap
        // The centre pixel shows that the icon for a rating of four is drawn in this green.
        assertEquals(Color.rgb(156, 204, 101), icon.getPixel(icon.width / 2, icon.height / 2))
    }

    @Test
    fun aUserWithoutRidesSeesTheEmptyView() {
        signIn()
        val screen = open<HistoryFragment>(R.id.nav_history)
        waitUntil { screen.find<View>(R.id.noItemLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.find<View>(R.id.rv_history).visibility)
    }

    @Test
    fun offlineShowsTheConnectionErrorAndNoRides() {
        val apiKey = signIn()
        post("/requestTaxi", "api_key" to apiKey, "start" to "Port", "destination" to "Bay", "start_lat" to "0", "start_lon" to "0",
            "destination_lat" to "0", "destination_lon" to "0", "additional" to "")
        // The activity starts online and the network goes off before the history screen is
        // navigated to, so only that screen's load fails.
        startMain()
        offline()
        val screen = navigate<HistoryFragment>(R.id.nav_history)
        assertEquals(listOf(activity.getString(R.string.connection_error)), screen.dialogTitles())
        // A failed load leaves the list without an adapter.
        assertNull(screen.find<RecyclerView>(R.id.rv_history).adapter)
    }
}
