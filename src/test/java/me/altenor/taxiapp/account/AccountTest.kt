/*
 * Gives the account tests shared helpers that drive the real screens through Robolectric: starting
 * the splash, reaching the nav host's current fragment, typing and clicking by view id, reading
 * started intents and dialog titles. A typical test follows one path. It calls startSplash or
 * openLogin, types and clicks on a fragment, and waits with waitUntil for some state to flip. It
 * then reads the next started Intent with started() and its class with opens(). The sign-in state
 * on LoginManager, AccessToken and GoogleSignIn is static and shared between tests, so signedOut
 * resets it.
 */
package me.altenor.taxiapp.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.LoginFragment
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps the account tests share; the sign-in stand-ins start and end each test signed out. */
abstract class AccountTest : AppTest() {

    @Before
    @After
    fun signedOut() {
        LoginManager.nextAccount = null
        AccessToken.setCurrentAccessToken(null)
        GoogleSignIn.nextAccount = null
        GoogleSignIn.signedInAccount = null
    }

    fun email(name: String) = "$name-${System.nanoTime()}@mail.example"

    /**
     * Sends /registerUser with a fixed name, phone and language "2"; any extra pairs in more are
     * appended after these defaults, which is how tests add fields such as profile_pic.
     */
    fun registerAtStub(email: String, password: String, vararg more: Pair<String, String>) =
        post("/registerUser", "email" to email, "full_name" to "Ana Test", "phone_number" to "067123456",
            "password" to password, "language" to "2", *more)

    /** A later start: the language is chosen, so the splash goes on by itself. */
    fun startSplash(): SplashActivity {
        // Setting langSelected first skips the language choice that a first start shows, which
        // LanguageTest drives by hand.
        TaxiApp.prefsCache.langSelected = true
        // setup() runs create, start and resume; idle() is called before returning so work the
        // splash queued has a chance to run.
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { idle() }
    }

    fun openLogin() = current(startSplash()) as LoginFragment

    fun navHost(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * The primaryNavigationFragment of the nav host's child manager is the fragment navigation
     * currently shows; the !! fails the test if none is set yet.
     */
    fun current(activity: FragmentActivity) = navHost(activity).childFragmentManager.primaryNavigationFragment!!

    fun destination(activity: FragmentActivity) = navHost(activity).navController.currentDestination!!.id

    fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    fun Fragment.text(id: Int): TextView = requireView().findViewById(id)

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue, so a second call
     * gives the following intent or null.
     */
    fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    fun Intent.opens() = component!!.className

    /** Title of the last CustomDialog shown in the manager, or null. */
    fun dialogTitle(fm: FragmentManager) = (fm.fragments.lastOrNull { it is CustomDialog } as CustomDialog?)
        ?.requireView()?.findViewById<TextView>(R.id.dialog_title)?.text?.toString()

    /** Logs in on the login screen and waits until it has left for MainActivity. */
    fun logIn(login: LoginFragment, email: String, password: String): Intent {
        login.type(R.id.etEmailLogin, email)
        login.type(R.id.etPasswordLogin, password)
        login.click(R.id.loginSuccessBtn)
        // Waiting on isFinishing instead of a fixed delay covers the asynchronous login request;
        // the started intent is read only after the activity has finished itself.
        waitUntil { login.requireActivity().isFinishing }
        return login.requireActivity().started()
    }
}
