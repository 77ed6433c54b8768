/*
 * Shows a full-screen, white, untitled message popup whose picture, title and OK behaviour are
 * chosen by a numeric string code. The code and a screen position are stored in the arguments at
 * construction and read back in onCreate. onCreateView then inflates one shared layout and
 * switches on the code. Most codes only set a title and leave OK to dismiss; a few make OK finish
 * the activity, start another one or navigate instead.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity

/**
 * type is the code that picks the content below; selectedScreenPosition matters only for code "9",
 * where it is forwarded to MainActivity.
 */
class CustomDialog(
        private var type: String = "",
        var selectedScreenPosition: Int = 0
) : DialogFragment() {

    // The code and position travel in the arguments bundle, so they survive the dialog being
    // recreated by the system.
    init {
        arguments = Bundle().apply {
            putString("type", type)
            putInt("selected_screen", selectedScreenPosition)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After re-creation the no-argument constructor leaves only the defaults, so the real code
        // and position are read back from the arguments here. A missing code matches no branch of
        // the switch below.
        arguments?.let {
            type = it.getString("type", "")
            selectedScreenPosition = it.getInt("selected_screen")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val builder = AlertDialog.Builder(requireContext(), R.style.FullScreenDialogStyle)

        val view = inflater.inflate(R.layout.dialog_cancel_taxi, container, false)

        // The window already exists at this point, because DialogFragment creates its Dialog
        // before asking for the view; this stretches it to fill the screen.
        dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.let {
            dialog?.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                // Window features must be requested before the dialog's content is set, which is
                // why this runs here and not after the view is attached.
                it.requestFeature(Window.FEATURE_NO_TITLE)
                dialog?.setCancelable(false)
            }
        }

        builder.setView(view)

        val image = view.findViewById<ImageView>(R.id.dialog_image)
        val title = view.findViewById<TextView>(R.id.dialog_title)
        val dialogText = view.findViewById<TextView>(R.id.dialog_text)

        val okBtn = view.findViewById<TextView>(R.id.btn_dialog_ok)

        // OK dismisses by default; codes 6, 9, 10, 11 and 14 replace this listener with ones that
        // never call dismiss.
        okBtn.setOnClickListener {
            dismiss()
        }
        // Every code but 17 hides the body text with INVISIBLE, which keeps its space in the
        // layout; a code not listed leaves the layout as inflated.
        when(type) {
            "1" -> {
                // Codes 1, 2 and 14 are the only ones that keep the picture, showing the palm tree
                // with the password-changed title; every other code removes it with GONE.
                image.setImageDrawable(resources.getDrawable(R.drawable.palma_tree))
                title.text = resources.getString(R.string.password_changed)
                dialogText.visibility = View.INVISIBLE
            }
            "2" -> {
                image.setImageDrawable(resources.getDrawable(R.drawable.palma_tree))
                title.text = resources.getString(R.string.password_changed)
                dialogText.visibility = View.INVISIBLE

            }
           "3" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.lng_change_scs)
                dialogText.visibility = View.INVISIBLE
            }
            "4" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.rate_success)
                dialogText.visibility = View.INVISIBLE
            }
            "5" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.success)
                dialogText.visibility = View.INVISIBLE
            }
           "6" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.sent_request)
                dialogText.visibility = View.INVISIBLE
            // OK closes the hosting activity rather than just the dialog.
            okBtn.setOnClickListener {
                activity?.finish()
                }
            }
            "7" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.phone_changed_scs)
                dialogText.visibility = View.INVISIBLE
            }
            "8" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.name_changed_scs)
                dialogText.visibility = View.INVISIBLE
            }
            "9" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.lng_change_scs)
                dialogText.visibility = View.INVISIBLE
                okBtn.setOnClickListener {
                    val mainIntent = Intent(activity, MainActivity::class.java)
                    // Only a positive position is forwarded: position 2 adds selected_screen=2 to
                    // the intent, while 0 adds no extra.
                    if (selectedScreenPosition > 0) {
                        mainIntent.putExtra("selected_screen", selectedScreenPosition)
                    }
                    activity?.startActivity(mainIntent)
                    // The current activity is finished after MainActivity starts, so back does not
                    // return to it.
                    activity?.finish()
                }
            }

            "10" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.suggestion)
                dialogText.visibility = View.INVISIBLE

                okBtn.setOnClickListener {
                    // Starts MainActivity without finishing the current activity or dismissing the
                    // dialog.
                    startActivity(Intent(activity, MainActivity::class.java))
                }
            }
            "11" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.registration_success)
                dialogText.visibility = View.INVISIBLE
                okBtn.setOnClickListener {
                    // Moves the navigation graph to the login destination.
                    findNavController().navigate(R.id.loginFragment)
                }
            }
            "12" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.add_new_location)
                dialogText.visibility = View.INVISIBLE
            }
            "13" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.deleted_location)
                dialogText.visibility = View.INVISIBLE
            }
            "14" -> {
                image.setImageDrawable(resources.getDrawable(R.drawable.palma_tree))
                title.text = resources.getString(R.string.password_changed)
                dialogText.visibility = View.INVISIBLE
                okBtn.setOnClickListener {
                    // Sends the user back through SplashActivity and closes the current activity.
                    startActivity(Intent(activity, SplashActivity::class.java))
                    activity?.finish()
                }
            }
            "15" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.connection_error)
                dialogText.visibility = View.INVISIBLE
            }
            "16" -> {
                image.visibility = View.GONE
                title.text = getString(R.string.already_exists)
                dialogText.visibility = View.INVISIBLE
            }
            "17" -> {
                image.visibility = View.GONE
                // Unlike every other code, the body text keeps its visibility from the layout
                // here.
                title.text = getString(R.string.taxi_no_free_vehicles)
            }
        }

        return view
    }

    override fun dismiss() {
        // Calls made while the fragment is not visible are ignored instead of being passed to
        // DialogFragment.dismiss.
        if (isVisible) {
            super.dismiss()
        }
    }
}
