package me.altenor.taxiapp.screens

import android.app.Dialog
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonObject
import com.google.gson.Gson
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.TaxiApp
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicInteger

/** A user registered and signed in on the stub through its HTTP API, then MainActivity with a screen opened from the drawer. */
abstract class SignedInScreenTest : AppTest() {
    companion object {
        private val counter = AtomicInteger()
    }

    lateinit var email: String
    lateinit var activity: MainActivity

    /** POSTs a form to the stub and returns its JSON reply. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${stub.port()}$path").post(form).build()
        OkHttpClient().newCall(request).execute().use { return Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Registers a new user on the stub and stores its credentials as a sign-in does; returns the api key. */
    fun signIn(password: String = "secret123", name: String = "Ana Petrovic", phone: String = "067123456"): String {
        email = "screen${counter.incrementAndGet()}-${javaClass.simpleName}@example.com"
        post("/registerUser", "email" to email, "full_name" to name, "phone_number" to phone, "password" to password,
            "language" to "2", "firebase_token" to "")
        val login = post("/signIn", "email" to email, "password" to password, "firebase_token" to "")
        val apiKey = login["apiKey"].asString
        TaxiApp.prefsCache.setCredentials(email, password, apiKey, "", name, phone)
        return apiKey
    }

    fun startMain() {
        // The manifest's Firebase init provider, which Robolectric does not install by itself.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "me.altenor.taxiapp.firebaseinitprovider")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Starts MainActivity and taps the drawer item; returns the fragment the navigation shows. */
    fun <T : Fragment> open(itemId: Int): T {
        startMain()
        return navigate(itemId)
    }

    fun <T : Fragment> navigate(itemId: Int): T {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
        return shown()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> shown(): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /** Titles of the CustomDialogs a fragment has shown, in order. */
    fun Fragment.dialogTitles(): List<String> = childFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .mapNotNull { it.view?.findViewById<android.widget.TextView>(R.id.dialog_title)?.text?.toString() }

    /** Takes the activity's network away, as Validator.isOnline sees it; the returned function brings it back. */
    fun offline(): () -> Unit {
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        return { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
}
