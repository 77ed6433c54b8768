/*
 * Opens the prices screen from the drawer and checks the tariff table and the per-category price
 * lists of tabs 1 and 2. pages reaches the tab fragments through the nav host, list waits until a
 * fragment's list has rows, and text reads one cell of a row. A category without prices is still
 * listed and does not stop the others from expanding.
 */
package me.altenor.taxiapp.screens

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.TariffFragment
import me.altenor.taxiapp.ui.pricing.PricingListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PricesTest : AppTest() {

    /** MainActivity of a user registered and signed in on the stub, on the drawer item's screen. */
    private fun openFromDrawer(item: Int): MainActivity {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        return main
    }

    /**
     * On early polls the fragment's view may not exist yet, so a null lookup reports false and
     * polling goes on.
     */
    private fun list(fragment: Fragment, id: Int): RecyclerView {
        lateinit var list: RecyclerView
        waitUntil {
            list = fragment.view?.findViewById(id) ?: return@waitUntil false
            (list.adapter?.itemCount ?: 0) > 0
        }
        return list
    }

    private fun text(row: RecyclerView, position: Int, id: Int) =
        row.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    private fun pages(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments

    @Test
    fun pricesShowTheTariffTableAndTheCarAndVanPricesByCategory() {
        val main = openFromDrawer(R.id.nav_prices)

        val tariffs = list(pages(main).filterIsInstance<TariffFragment>().single(), R.id.tariffRecyclerView)
        // Row 0 is the header with lbl_tariff and rows 1 to 3 are tariffs, whose prices use a
        // comma decimal.
        assertEquals(4, tariffs.adapter!!.itemCount)
        assertEquals(main.getString(R.string.lbl_tariff), text(tariffs, 0, R.id.tariffType))
        assertEquals("1", text(tariffs, 1, R.id.tariffType))
        assertEquals("1,50 €", text(tariffs, 1, R.id.startPrice))
        assertEquals("0,80 €", text(tariffs, 1, R.id.kmPrice))
        assertEquals("1,25 €", text(tariffs, 2, R.id.kmPrice))
        assertEquals("0,40 €", text(tariffs, 3, R.id.waitingPrice))

        val tabs = main.findViewById<TabLayout>(R.id.pricingTabs)
        // Both tabs list the same three categories, with different airport prices.
        for ((tab, price) in listOf(1 to "15.0 €", 2 to "25.0 €")) {
            tabs.getTabAt(tab)!!.select()
            idle()
            val fragment = pages(main).filterIsInstance<PricingListFragment>()
                .single { it.requireArguments().getInt(PricingListFragment.ARG_PRICE_TYPE) == tab }
            val prices = list(fragment, R.id.pricingList)
            assertEquals(3, prices.adapter!!.itemCount)
            assertEquals("Airport departure", text(prices, 0, R.id.category_title))
            assertEquals("Destinations", text(prices, 1, R.id.category_title))
            // A category without prices is listed too, and the others' prices still open.
            assertEquals("Hourly", text(prices, 2, R.id.category_title))
            prices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idle()
            // Expanding the first category adds its two items under it: 3 rows become 5, the first
            // item sits at 1, and Destinations moves to 3.
            assertEquals(5, prices.adapter!!.itemCount)
            assertEquals("City centre - Airport", text(prices, 1, R.id.item_title))
            assertEquals(price, text(prices, 1, R.id.item_price))
            assertEquals("Destinations", text(prices, 3, R.id.category_title))
        }
    }
}
