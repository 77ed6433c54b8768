/*
 * Shows a full-screen popup from the taxi_requested_popup layout, which only its yes button
 * closes. onCreateView styles the dialog window, inflates the layout and wires the button. onStart
 * then stretches the window to the screen. The show and dismiss overrides are guarded, so a
 * repeated show or a dismiss while not visible does nothing instead of failing.
 */
package me.altenor.taxiapp.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.altenor.taxiapp.R

class TaxiRequestedDialog : DialogFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.WhiteDialog)
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                // Back presses and taps outside are not meant to close the popup, which leaves the
                // yes button as the intended way out.
                dialog!!.setCancelable(false)
            }
        }
        val myView = inflater.inflate(R.layout.taxi_requested_popup, container, false)
        builder.setView(myView)
        val yesButton = myView.findViewById<Button>(R.id.popup_yes_btn)
        // dismiss() here goes through the override below, so a tap after the dialog has left the
        // screen is ignored.
        yesButton.setOnClickListener { dismiss() }
        return myView
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null) {
            return
        }

        // Sizing happens in onStart because the dialog window exists by then. MATCH_PARENT on both
        // axes replaces the default wrap-content size.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun dismiss() {
        // isVisible is false when the fragment is not added or is hidden, so dismissing in that
        // state is a no-op.
        if (isVisible) {
            super.dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // This check prevents adding the same fragment instance twice. An IllegalStateException
        // from show, for example after state is saved, is swallowed and the popup is simply not
        // shown.
        if (!isAdded) {
            try {
                super.show(manager, tag)
            } catch (e: IllegalStateException) {
            }
        }
    }
}
