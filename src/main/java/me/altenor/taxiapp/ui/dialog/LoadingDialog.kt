package me.altenor.taxiapp.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import me.altenor.taxiapp.R

/**
 * Spinner on a see-through window while a request runs; screens keep one instance and show and
 * dismiss it around each call.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Window features must be requested before the content view is attached.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    /**
     * A second show while the spinner is up is skipped, since adding the same fragment twice throws.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded) super.show(manager, tag)
    }

    /**
     * Screens dismiss on every result, also when the spinner was never shown or is already gone;
     * those calls do nothing. A delayed dismiss may come after the screen has stopped, so it closes
     * with state loss allowed.
     */
    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
