package me.altenor.taxiapp.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import me.altenor.taxiapp.R

/**
 * Shows the taxi service's phone number; the call button hands it to the dialer, which asks no
 * permission, and the user places the call there.
 */
class TaxiCallDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window features must be requested before the content view is attached.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }
        val view = inflater.inflate(R.layout.dialog_taxi_call, container, false)

        val phoneNumber = getString(R.string.taxi_phone_number)
        view.findViewById<TextView>(R.id.taxi_call_number).text = phoneNumber

        view.findViewById<TextView>(R.id.btn_taxi_call).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
            dismiss()
        }
        view.findViewById<TextView>(R.id.btn_taxi_call_close).setOnClickListener {
            dismiss()
        }

        return view
    }
}
