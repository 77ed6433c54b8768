package me.altenor.taxiapp.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.altenor.taxiapp.R

/**
 * Simple title and message popup; title defaults to "Info". Callers give the message; the empty
 * default is for the system's re-creation, which takes both from the arguments.
 */
class InfoDialog(
        private var title: String = "Info",
        private var message: String = ""
) : DialogFragment() {

    // Title and message travel in the arguments bundle, so they survive the dialog being
    // recreated by the system.
    init {
        arguments = Bundle().apply {
            putString("title", title)
            putString("message", message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title", title)
            message = it.getString("message", message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The builder is never shown; the fragment's own dialog hosts the returned view.
        val builder = AlertDialog.Builder(requireContext(), R.style.WhiteDialog)

        val view = inflater.inflate(R.layout.info_popup, container, false)

        builder.setView(view)

        val messageText = view.findViewById<TextView>(R.id.info_msg_txt)
        val titleText = view.findViewById<TextView>(R.id.info_msg_naslov)
        val btnOk = view.findViewById<Button>(R.id.popup_yes_btn)

        titleText.text = title
        messageText.text = message

        btnOk.setOnClickListener {
            dismiss()
        }

        return view
    }
}
