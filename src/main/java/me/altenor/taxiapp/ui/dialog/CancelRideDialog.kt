package me.altenor.taxiapp.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import me.altenor.taxiapp.R

/**
 * Tells the user that the ride they cancelled is cancelled; OK closes it.
 */
class CancelRideDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window features must be requested before the content view is attached.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }
        val view = inflater.inflate(R.layout.dialog_cancel_ride, container, false)

        view.findViewById<TextView>(R.id.btn_ride_cancelled_ok).setOnClickListener {
            dismiss()
        }

        return view
    }
}
