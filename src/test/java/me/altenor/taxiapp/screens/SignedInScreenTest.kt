package me.altenor.taxiapp.screens

import android.app.Dialog
import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user signed in on the stub (AppTest.signIn), then MainActivity with a screen opened from the drawer. */
abstract class SignedInScreenTest : AppTest() {
    lateinit var activity: MainActivity

    fun startMain() {
        // setup() drives the activity through create, start and resume, so its views exist.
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
        // The cast is unchecked. A wrong type fails only where the caller uses the result.
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /** Titles of the CustomDialogs a fragment has shown, in order. */
    fun Fragment.dialogTitles(): List<String> = childFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .mapNotNull { it.view?.findViewById<android.widget.TextView>(R.id.dialog_title)?.text?.toString() }

    /** Takes the activity's network away, as Validator.isOnline sees it; the returned function brings it back. */
    fun offline(): () -> Unit {
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        // Saved before it is cleared, so the returned function can put back the same network.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        return { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    /**
     * This can be a dialog that was already dismissed.
     */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
}
