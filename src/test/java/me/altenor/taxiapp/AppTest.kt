package me.altenor.taxiapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiServiceStub
import java.net.ServerSocket

/** Runs each test against the stub taxi service, started once on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val stub: TaxiServiceStub by lazy {
            TaxiServiceStub.start(0).also { System.setProperty("taxi.api.url", "http://127.0.0.1:${it.port()}/") }
        }
    }

    lateinit var email: String
    lateinit var apiKey: String
    private val activities = mutableListOf<Activity>()

    /** Firebase's init provider from the manifest, which a device runs at process start and Robolectric doesn't. */
    @Before
    fun startStub() {
        stub
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "me.altenor.taxiapp.firebaseinitprovider")
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) {
                activities.add(activity)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Deletes the user signIn made, which also frees the stub's taxis it holds, and takes the test's
     * windows away, so that no frame of theirs runs while Robolectric sets up the next test.
     */
    @After
    fun stopApp() {
        if (this::apiKey.isInitialized) post("/deleteUser", "api_key" to apiKey)
        activities.filter { it.window.decorView.isAttachedToWindow }
            .forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the network calls run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }

    /** Runs the block with the app pointed at a closed port, as when the service is down, then at the stub again. */
    fun withServiceDown(block: () -> Unit) {
        System.setProperty("taxi.api.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        try {
            block()
        } finally {
            System.setProperty("taxi.api.url", "http://127.0.0.1:${stub.port()}/")
        }
    }

    /** A form POST to the stub service; returns its JSON reply. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonObject {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${stub.port()}/${path.removePrefix("/")}").post(form).build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** A new user registered and signed in on the stub, stored as the login screen stores it; returns its api key. */
    fun signIn(password: String = "secret123", name: String = "Ana Petrovic", phone: String = "067123456"): String {
        email = "user-${System.nanoTime()}@example.com"
        post("/registerUser", "email" to email, "full_name" to name, "phone_number" to phone, "password" to password,
            "language" to "2", "firebase_token" to "")
        val login = post("/signIn", "email" to email, "password" to password, "firebase_token" to "")
        apiKey = login["apiKey"].asString
        TaxiApp.prefsCache.setCredentials(email, password, apiKey, login["profile_pic"].asString,
            login["fullName"].asString, login["phone_number"].asString)
        return apiKey
    }
}

