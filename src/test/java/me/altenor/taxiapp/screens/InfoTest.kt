package me.altenor.taxiapp.screens

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class InfoTest : AppTest() {

    private fun post(path: String, vararg fields: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${stub.port()}$path").post(body).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun infoShowsThePartnersInAGridOfThreeWithTheirLinksAndTheInformationText() {
        // Done on a device by Firebase's init provider at process start, which Robolectric doesn't run.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val email = "info-job@example.com"
        post("/registerUser", "email" to email, "full_name" to "Info Reader", "phone_number" to "067123456",
            "firebase_token" to "", "password" to "secret1", "language" to "2")
        val key = post("/signIn", "email" to email, "password" to "secret1", "firebase_token" to "").getString("apiKey")
        TaxiApp.prefsCache.setCredentials(email, "secret1", key, "", "Info Reader", "067123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_info, 0)

        lateinit var partners: RecyclerView
        waitUntil {
            partners = main.findViewById(R.id.partnerRecycler) ?: return@waitUntil false
            (partners.adapter?.itemCount ?: 0) > 0
        }
        assertEquals(3, (partners.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Partner One", "Partner Two", "Partner Three"), (0 until partners.adapter!!.itemCount).map {
            partners.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.partnerTitle).text.toString()
        })
        partners.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://partner2.example", link.dataString)

        val info = main.findViewById<TextView>(R.id.infoLargeText).text.toString()
        assertTrue(info, info.startsWith("Demo Cabs") && info.contains(main.getString(R.string.text_information)))
    }
}
