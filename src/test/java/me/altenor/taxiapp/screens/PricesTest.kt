package me.altenor.taxiapp.screens

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.TariffFragment
import me.altenor.taxiapp.ui.pricing.PricingListFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class PricesTest : AppTest() {

    private fun post(path: String, vararg fields: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${stub.port()}$path").post(body).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** MainActivity of a user registered and signed in on the stub, on the drawer item's screen. */
    private fun openFromDrawer(email: String, item: Int): MainActivity {
        // Done on a device by Firebase's init provider at process start, which Robolectric doesn't run.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        post("/registerUser", "email" to email, "full_name" to "Price Reader", "phone_number" to "067123456",
            "firebase_token" to "", "password" to "secret1", "language" to "2")
        val key = post("/signIn", "email" to email, "password" to "secret1", "firebase_token" to "").getString("apiKey")
        TaxiApp.prefsCache.setCredentials(email, "secret1", key, "", "Price Reader", "067123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        return main
    }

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
        val main = openFromDrawer("prices-job@example.com", R.id.nav_prices)

        val tariffs = list(pages(main).filterIsInstance<TariffFragment>().single(), R.id.tariffRecyclerView)
        assertEquals(4, tariffs.adapter!!.itemCount)
        assertEquals(main.getString(R.string.lbl_tariff), text(tariffs, 0, R.id.tariffType))
        assertEquals("1", text(tariffs, 1, R.id.tariffType))
        assertEquals("1,50 €", text(tariffs, 1, R.id.startPrice))
        assertEquals("0,80 €", text(tariffs, 1, R.id.kmPrice))
        assertEquals("0,40 €", text(tariffs, 3, R.id.waitingPrice))

        val tabs = main.findViewById<TabLayout>(R.id.pricingTabs)
        for ((tab, price) in listOf(1 to "15.0 €", 2 to "25.0 €")) {
            tabs.getTabAt(tab)!!.select()
            idle()
            val fragment = pages(main).filterIsInstance<PricingListFragment>()
                .single { it.requireArguments().getInt(PricingListFragment.ARG_PRICE_TYPE) == tab }
            val prices = list(fragment, R.id.pricingList)
            assertEquals(2, prices.adapter!!.itemCount)
            assertEquals("Airport departure", text(prices, 0, R.id.category_title))
            assertEquals("Destinations", text(prices, 1, R.id.category_title))
            prices.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idle()
            assertEquals(4, prices.adapter!!.itemCount)
            assertEquals("City centre - Airport", text(prices, 1, R.id.item_title))
            assertEquals(price, text(prices, 1, R.id.item_price))
            assertEquals("Destinations", text(prices, 3, R.id.category_title))
        }
    }
}
