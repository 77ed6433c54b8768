package me.altenor.taxiapp.main

import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.Gson
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric

/**
 * Tests of MainActivity: each signs in a new user on the stub (registered and signed in through the
 * stub's HTTP API, stored as the login screen stores it) and deletes that user afterwards, which
 * also frees the stub's taxis it holds.
 */
abstract class SignedIn : AppTest() {
    lateinit var email: String
    lateinit var apiKey: String

    /** Firebase's init provider from the manifest, which a device runs at process start and Robolectric doesn't. */
    @Before
    fun startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "me.altenor.taxiapp.firebaseinitprovider")
    }

    fun signIn(phone: String = "+38267111222") {
        email = "main-${System.nanoTime()}@example.com"
        post("registerUser", "email" to email, "full_name" to "Ana Petrovic", "phone_number" to phone,
            "password" to "secret123", "language" to "2", "firebase_token" to "")
        val login = post("signIn", "email" to email, "password" to "secret123", "firebase_token" to "")
        apiKey = login["apiKey"].asString
        TaxiApp.prefsCache.setCredentials(email, "secret123", apiKey, login["profile_pic"].asString,
            login["fullName"].asString, login["phone_number"].asString)
    }

    fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    fun destination(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination!!.id

    /** A form POST to the stub with the user's api key. */
    fun keyed(path: String, vararg fields: Pair<String, String>) = post(path, "api_key" to apiKey, *fields)

    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${stub.port()}/$path").post(form).build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    @After
    fun deleteUser() {
        if (this::apiKey.isInitialized) keyed("deleteUser")
    }
}
