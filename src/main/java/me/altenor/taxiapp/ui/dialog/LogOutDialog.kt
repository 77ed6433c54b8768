/*
 * Asks the user to confirm logging out in a full-screen white dialog. On yes it clears the stored
 * credentials, signs out of Facebook and Google, and restarts the app at SplashActivity.
 * onCreateView sets up the window and message text, and onActivityCreated wires the two buttons
 * once the view exists.
 */
package me.altenor.taxiapp.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject

class LogOutDialog : DialogFragment() {
    /**
     * Koin resolves this on first use, which happens inside logoutUser.
     */
    private val prefs: PrefsCache by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.let {
            dialog?.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                it.requestFeature(Window.FEATURE_NO_TITLE)
                dialog?.setCancelable(false)
            }
        }
        val builder = AlertDialog.Builder(requireContext(), R.style.FullScreenDialogStyle)

        val view = inflater.inflate(R.layout.dialog_delete_user, container, false)
        builder.setView(view)

        // The layout's message is replaced with the logout question.
        val bottomDialogText = view.findViewById<TextView>(R.id.bottom_dialog_text)

        bottomDialogText.text = getString(R.string.are_you_sure_logout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView cannot throw here, because onCreateView always returned a view before this
        // callback runs.
        requireView().findViewById<Button>(R.id.btn_yes).text = getString(R.string.yes)
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            // Credentials are reset before SplashActivity is started; the activity is finished and
            // the dialog dismissed last.
            logoutUser()
            startActivity(Intent(activity, SplashActivity::class.java))
            activity?.finish()
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
            dismiss()
        }
    }

    private fun logoutUser() {
        prefs.resetCredentials()

        LoginManager.getInstance().logOut()
        // A client built with the default sign-in options plus email exists here only so that
        // signOut can be called on it.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        val mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        // The returned Task is not observed, so the flow goes on without waiting for the Google
        // sign-out to finish.
        mGoogleSignInClient.signOut()
    }
}
