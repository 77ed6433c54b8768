/*
 * Robolectric tests of the profile screen. Each test signs a user in on the stub, starts
 * MainActivity, and reaches ProfileFragment through the drawer header. It then drives the
 * fragment's views and bottom sheets the way a user would. After each change it checks that three
 * places agree: the views on screen, the user record the stub holds, and TaxiApp.prefsCache. Saves
 * finish asynchronously, so each result is awaited with waitUntil or idle before the asserts.
 * offline() toggles connectivity to reach the error path.
 */
package me.altenor.taxiapp.screens

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.ui.profile.ProfileFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Uses activity, shown, find, dialogTitles, offline and latestDialog from SignedInScreenTest;
 * signIn, stub, email, idle and waitUntil are used as inherited members.
 */
class ProfileTest : SignedInScreenTest() {

    /**
     * The profile is not a drawer menu item, so it is opened by clicking profileContainer inside
     * header view 0. idle() must run first so that shown() returns the new primary navigation
     * fragment and not the one shown before.
     */
    private fun openProfile(): ProfileFragment {
        startMain()
        activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.profileContainer).performClick()
        idle()
        return shown()
    }

    /**
     * Converts the view's CharSequence to a String so it compares equal to plain strings in
     * assertEquals.
     */
    private fun ProfileFragment.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * Each nextStartedActivity call removes the intent it returns, and generateSequence stops at
     * the first null. So one call drains every start recorded so far. A null entry means an intent
     * had no component.
     */
    private fun startedActivities(of: Activity) = generateSequence { shadowOf(of).nextStartedActivity }.map { it.component?.className }.toList()

    /** Fills the bottom sheet's input and taps save; returns the sheet's error text view. */
    private fun editData(screen: ProfileFragment, editId: Int, vararg tries: String): TextView {
        // The click opens a bottom sheet, and latestDialog reads it from the shadow dialog list,
        // so the lookup must come after the click.
        screen.find<View>(editId).performClick()
        val sheet = latestDialog()
        // Every value in tries is typed into the same sheet and saved in turn. Only the error
        // view's final state is returned, so it reflects the last value.
        for (value in tries) {
            sheet.findViewById<EditText>(R.id.inputName).setText(value)
            sheet.findViewById<View>(R.id.btnChangeName).performClick()
        }
        return sheet.findViewById(R.id.dataError)
    }

    @Test
    fun showsTheUserAndChangesNameAndPhone() {
        // Name and phone are given at sign-in so that all four rows can be compared with known
        // values. The password row is expected to show the password text itself.
        signIn(password = "secret123", name = "Ana Petrovic", phone = "067123456")
        val screen = openProfile()
        assertEquals(listOf("Ana Petrovic", "067123456", email, "secret123"),
            listOf(R.id.userNameSurname, R.id.userPhoneNumber, R.id.userEmail, R.id.userPassword).map { screen.text(it) })

        // A single word fails the name check, and the sheet's error view becomes visible with the
        // error_user_name string.
        val nameError = editData(screen, R.id.editName, "Ana")
        assertEquals(View.VISIBLE, nameError.visibility)
        assertEquals(activity.getString(R.string.error_user_name), nameError.text.toString())
        // offline() returns the function that restores the saved network. While offline, a valid
        // name yields only a connection_error dialog and the stub keeps the old name.
        val online = offline()
        editData(screen, R.id.editName, "Ana Jovanovic")
        idle()
        assertEquals(listOf(activity.getString(R.string.connection_error)), screen.dialogTitles())
        assertEquals("Ana Petrovic", stub.user(email)!!["full_name"])
        online()
        // Once the network is back, the same name is sent again. The success dialog appears only
        // after the answer arrives, so the test waits for it before checking the stub, the view
        // and prefsCache.
        editData(screen, R.id.editName, "Ana Jovanovic")
        waitUntil { screen.dialogTitles().contains(activity.getString(R.string.name_changed_scs)) }
        assertEquals("Ana Jovanovic", stub.user(email)!!["full_name"])
        assertEquals("Ana Jovanovic", screen.text(R.id.userNameSurname))
        assertEquals("Ana Jovanovic", TaxiApp.prefsCache.userName)
        // A second change is told once, when its own answer comes.
        editData(screen, R.id.editName, "Ana Markovic")
        waitUntil { screen.text(R.id.userNameSurname) == "Ana Markovic" }
        // Ten rounds of a 20 ms sleep plus idle give a late duplicate answer time to show. Exactly
        // two name_changed_scs titles means one per change, so the first success was not shown
        // again.
        repeat(10) { Thread.sleep(20); idle() }
        assertEquals(2, screen.dialogTitles().count { it == activity.getString(R.string.name_changed_scs) })

        // A two-digit phone number is rejected with phone_not_valid. Then a nine-digit number is
        // saved and must reach the stub, the view and prefsCache.userPhone.
        val phoneError = editData(screen, R.id.editPhone, "12")
        assertEquals(activity.getString(R.string.phone_not_valid), phoneError.text.toString())
        assertEquals(View.VISIBLE, phoneError.visibility)
        editData(screen, R.id.editPhone, "069555444")
        waitUntil { screen.dialogTitles().contains(activity.getString(R.string.phone_changed_scs)) }
        assertEquals("069555444", stub.user(email)!!["phone_number"])
        assertEquals("069555444", screen.text(R.id.userPhoneNumber))
        assertEquals("069555444", TaxiApp.prefsCache.userPhone)
    }

    @Test
    fun changesThePasswordAfterItsChecksAndTheNextSignInUsesIt() {
        signIn(password = "secret123")
        val screen = openProfile()
        // The password sheet has three inputs. fill sets all three and presses save, and shown
        // tells which error view became visible.
        screen.find<View>(R.id.passwordEdit).performClick()
        val sheet = latestDialog()
        fun fill(old: String, new: String, repeat: String) {
            sheet.findViewById<EditText>(R.id.inputOldPass).setText(old)
            sheet.findViewById<EditText>(R.id.inputNewPass).setText(new)
            sheet.findViewById<EditText>(R.id.inputRepeatPass).setText(repeat)
            sheet.findViewById<View>(R.id.btnChangePass).performClick()
        }
        fun shown(id: Int) = sheet.findViewById<View>(id).visibility == View.VISIBLE
        // Save is disabled while the inputs are empty and becomes enabled once they hold text.
        assertFalse(sheet.findViewById<View>(R.id.btnChangePass).isEnabled)

        // Each rejected attempt shows its own error view: passOneError for a wrong old password,
        // passTwoError for a short new one, and passThirdError with password_dont_match for a
        // mismatched repeat. The stub keeps the old password through all of them.
        fill("wrong123", "newsecret1", "newsecret1")
        assertTrue(shown(R.id.passOneError))
        assertTrue(sheet.findViewById<View>(R.id.btnChangePass).isEnabled)
        fill("secret123", "short", "short")
        assertTrue(shown(R.id.passTwoError))
        fill("secret123", "newsecret1", "newsecret2")
        assertTrue(shown(R.id.passThirdError))
        assertEquals(activity.getString(R.string.password_dont_match), sheet.findViewById<TextView>(R.id.passThirdError).text.toString())
        assertEquals("secret123", stub.user(email)!!["password"])

        fill("secret123", "newsecret1", "newsecret1")
        waitUntil { screen.dialogTitles().contains(activity.getString(R.string.password_changed)) }
        assertEquals("newsecret1", stub.user(email)!!["password"])
        assertEquals("newsecret1", TaxiApp.prefsCache.userPassword)
        // Signing in on the stub directly with the old password now returns "wrong password", so
        // the server record changed, not only the cached one.
        assertEquals("wrong password", post("/signIn", "email" to email, "password" to "secret123", "firebase_token" to "")["error"].asString)
    }

    @Test
    fun savesAndUploadsAPictureFromTheGalleryAndTheCamera() {
        signIn()
        val screen = openProfile()
        // A 16x16 solid blue bitmap. Its PNG bytes are served as the gallery image, and the Bitmap
        // itself is the camera's data extra.
        val picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // Opens the chooser from the profile image and presses one AlertDialog button. The action
        // asserts show that positive leads to ACTION_PICK and negative to ACTION_IMAGE_CAPTURE. It
        // returns the intent started for a result, so the test can answer it.
        fun choose(button: Int): Intent {
            screen.find<View>(R.id.profileCircleImage).performClick()
            (latestDialog() as AlertDialog).getButton(button).performClick()
            idle()
            return shadowOf(activity).nextStartedActivityForResult.intent
        }
        // Waits until profile_pic differs from previous and starts with /uploads/. It then
        // downloads that path from the stub's port and requires the bytes to equal the non-empty
        // file named by prefsCache.userImage.
        fun uploaded(previous: String?): String {
            waitUntil { stub.user(email)!!["profile_pic"].let { it != previous && it!!.startsWith("/uploads/") } }
            val path = stub.user(email)!!["profile_pic"]!!
            val saved = File(TaxiApp.prefsCache.userImage)
            val request = Request.Builder().url("http://127.0.0.1:${stub.port()}$path").build()
            val served = OkHttpClient().newCall(request).execute().use { it.body!!.bytes() }
            assertTrue(saved.length() > 0)
            assertArrayEquals(saved.readBytes(), served)
            return path
        }

        val pick = choose(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Registering the PNG bytes for the URI makes the shadow content resolver return them when
        // the app opens that content URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        val fromGallery = uploaded(null)

        val capture = choose(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", picture))
        // Passing the gallery path makes the wait require a new upload rather than accept the
        // earlier one.
        val fromCamera = uploaded(fromGallery)

        // Storage that can't be written: the picture is neither stored nor uploaded.
        File(Environment.getExternalStorageDirectory(), "upload").apply { deleteRecursively(); writeText("") }
        // The cached image path is captured before the failing attempt, so the test can show that
        // the attempt leaves it unchanged.
        val stored = TaxiApp.prefsCache.userImage
        // A plain file now sits where the upload directory was. The camera result therefore ends
        // in a "Failed!" toast, and both the cached path and the stub's profile_pic stay as
        // before.
        shadowOf(activity).receiveResult(choose(DialogInterface.BUTTON_NEGATIVE), Activity.RESULT_OK, Intent().putExtra("data", picture))
        idle()
        assertEquals("Failed!", ShadowToast.getTextOfLatestToast())
        assertEquals(stored, TaxiApp.prefsCache.userImage)
        assertEquals(fromCamera, stub.user(email)!!["profile_pic"])
    }

    @Test
    fun deletesTheAccountAndGoesToTheSplash() {
        signIn()
        val screen = openProfile()
        screen.find<View>(R.id.btnDeleteAcount).performClick()
        latestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // The delete flow ends by finishing MainActivity. After that, the stub has no user,
        // prefsCache holds empty email and apiKey, and SplashActivity appears among the started
        // activities.
        waitUntil { activity.isFinishing }
        assertNull(stub.user(email))
        assertEquals("" to "", TaxiApp.prefsCache.userEmail to TaxiApp.prefsCache.apiKey)
        assertTrue(startedActivities(activity).contains(SplashActivity::class.java.name))
    }

    @Test
    fun aSocialAccountWithoutPasswordShowsNoEmailOrPassword() {
        // An empty password together with a socialId set before the profile opens makes both the
        // email and the password rows GONE.
        signIn(password = "")
        TaxiApp.prefsCache.socialId = "google-42"
        val screen = openProfile()
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.emailLayout, R.id.passwordLayout).map { screen.find<View>(it).visibility })
    }
}
