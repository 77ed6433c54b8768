/*
 * Opens the info screen from the drawer and checks its partner list: a grid three columns wide,
 * titles in stub order, and a tap that starts an ACTION_VIEW intent for that partner's link. It
 * also checks that the information text starts with a fixed name and contains text_information.
 */
package me.altenor.taxiapp.screens

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InfoTest : AppTest() {

    @Test
    fun infoShowsThePartnersInAGridOfThreeWithTheirLinksAndTheInformationText() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_info, 0)

        lateinit var partners: RecyclerView
        // Partners load asynchronously, so the view is polled until it exists and has rows.
        waitUntil {
            partners = main.findViewById(R.id.partnerRecycler) ?: return@waitUntil false
            (partners.adapter?.itemCount ?: 0) > 0
        }
        assertEquals(3, (partners.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Partner One", "Partner Two", "Partner Three"), (0 until partners.adapter!!.itemCount).map {
            partners.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.partnerTitle).text.toString()
        })
        partners.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The link intent is read from the shadow, since Robolectric records it instead of opening
        // it.
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://partner2.example", link.dataString)

        val info = main.findViewById<TextView>(R.id.infoLargeText).text.toString()
        assertTrue(info, info.startsWith("Demo Cabs") && info.contains(main.getString(R.string.text_information)))
    }
}
