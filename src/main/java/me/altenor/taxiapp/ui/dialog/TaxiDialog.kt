/*
 * Shows a bottom sheet for an incoming taxi ride, with the vehicle number, a countdown TimeView, a
 * progress bar that fills to 100% over the remaining time, and a cancel button. Each resume reads
 * the ride's stored minutes and timing from PrefsCache through OrderTaxiViewModel, rebuilds the
 * timer options and starts both the timer and the animator. onPause cancels the animator. The
 * timer callback writes its counter back to PrefsCache and refreshes the minutes label. Cancelling
 * asks for confirmation first, then calls the repository with the stored drive ID, and on success
 * closes the sheet and tells the listener.
 */
package me.altenor.taxiapp.ui.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.taxi.OrderTaxiViewModel
import me.altenor.taxiapp.ui.taxi.TaxiDriveListener
import me.altenor.taxiapp.util.PrefsCache
import me.altenor.taxiapp.util.TimeView
import me.altenor.taxiapp.util.TimeViewCallback
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Every constructor parameter has a default, so a no-argument constructor also exists for the
 * fragment framework to use when it recreates the sheet.
 */
class TaxiDialog(
        private var vehicleNumber: Int = 0,
        private val minutes: Int = 0,
        private var listener: TaxiDriveListener? = null
): BottomSheetDialogFragment() {

    // The vehicle number travels in the arguments bundle, so it survives the sheet being recreated
    // by the system; the listener can't, so a recreated sheet reports to its activity.
    init {
        arguments = Bundle().apply { putInt("vehicle_number", vehicleNumber) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance was built with the default 0, so the number is read back from the
        // arguments.
        vehicleNumber = requireArguments().getInt("vehicle_number")
        // The host activity must implement TaxiDriveListener, or this cast throws.
        if (listener == null) listener = activity as TaxiDriveListener
    }

    private lateinit var messageTxt: TextView
    private lateinit var timeMinutesTxt: TextView
    private lateinit var timeMinutesLabel: TextView
    private lateinit var cancelDriveBtn: TextView
    private lateinit var timeView: TimeView
    private lateinit var timeProgressBar: ProgressBar
    /**
     * Kept so onPause can cancel it. It stays null until the first resume.
     */
    private var progressAnimator: Animator? = null

    val apiRepository: ApiRepository by inject()
    val prefsCache: PrefsCache by inject()
    val orderTaxiViewModel: OrderTaxiViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val dialogBuilder = AlertDialog.Builder(requireContext(),R.style.AppBottomSheetDialogTheme)
        val inflate = inflater.inflate(R.layout.taxi_drive_popup, container, false)
        dialogBuilder.setView(inflate)
        // The returned inflated layout becomes the sheet's content.
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageTxt = view.findViewById(R.id.info_msg_txt)
        timeMinutesTxt = view.findViewById(R.id.timeMinutesTxt)
        timeMinutesLabel = view.findViewById(R.id.timeMinutesLabel)
        cancelDriveBtn = view.findViewById(R.id.cancelDriveBtn)
        timeView = view.findViewById(R.id.circular_view)
        timeProgressBar = view.findViewById(R.id.timeProgressBar)

        cancelDriveBtn.setOnClickListener { confirmationDialog() }
    }

    /**
     * Worked examples: 125 s gives 125 % 60 = 5, so 2 + 1 = 3 minutes. 120 s gives exactly 2. 30 s
     * gives 1.
     */
    private fun setLabelMinutes(counterInSeconds: Long,
                                timeMinutesTxt: TextView, timeMinutesLabel: TextView) {
        // Remaining seconds rounded up to whole minutes
        val ceiled = if ((counterInSeconds % 60) == 0L) {
            counterInSeconds / 60
        } else {
            (counterInSeconds / 60) + 1
        }

        // The explicit guard maps zero and negative counters to 0, since the ceiling step would
        // turn −30 into 1.
        val minutes = when {
            (counterInSeconds in 1..59) -> 1
            (counterInSeconds < 1) -> 0
            else -> ceiled.toInt()
        }
        val minuteString = minutes.toString()
        // The plural form follows the minute count. If the fragment is detached, the label is set
        // to null.
        val labelString = context?.resources?.getQuantityString(R.plurals.minutes, minutes)
        timeMinutesTxt.text = minuteString
        timeMinutesLabel.text = labelString
    }

    private fun confirmationDialog() {
        // The layout is inflated with no parent because the dialog supplies its own window.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_user, null)
        val builder = context?.let {
            AlertDialog.Builder(it, R.style.FullScreenDialogStyle).setView(view).setTitle("")
        }

        val titledialog = view.findViewById<TextView>(R.id.titleDialog)
        titledialog.text = getString(R.string.cancel_ride_prompt)
        // If there is no context, the builder is null and no confirmation is shown.
        val dialog: AlertDialog? = builder?.show()

        view.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            // The request runs in the sheet's lifecycle scope, so it is dropped if the sheet is
            // destroyed first.
            lifecycleScope.launch {
                // The drive ID comes from PrefsCache, not from this instance.
                val result = apiRepository.cancelTaxi(prefsCache.taxiDriveID)
                when(result.status) {
                    ApiResult.Status.SUCCESS -> {
                        // This dismisses the bottom sheet's own dialog, not the confirmation
                        // dialog.
                        this@TaxiDialog.dialog?.dismiss()
                        // This goes through the overridden dismiss below, which acts only while
                        // the sheet is visible.
                        dismiss()
                        listener?.onCancelDrive()
                    }
                    // A failed request leaves the ride and its sheet as they are, and says so.
                    else -> CustomDialog("15").show(childFragmentManager, "")
                }
            }
            // This runs right after the launch, so the confirmation closes before the request
            // finishes.
            dialog?.dismiss()
        }

        view.findViewById<Button>(R.id.btn_no).setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // All of this runs on every resume, so the options, the animator and the timer are rebuilt
        // each time the dialog comes back; onPause stops the animator of the showing before.
        messageTxt.text = getString(R.string.taxi_drive_incoming, vehicleNumber)
        // A blank stored value counts as 0 minutes.
        val mins = if (prefsCache.taxiDriveMinutes.isNotBlank())
            prefsCache.taxiDriveMinutes.toInt() else 0

        val remaining = orderTaxiViewModel.getRemainingTime(prefsCache)
        val options = TimeView
            .OptionsBuilder()
            .shouldDisplayText(true)
            .setCounterInSeconds(mins * 60L)
            .setTimeViewCallback(object : TimeViewCallback {
                override fun onTimerUpdate(counterInSeconds: Long) {
                    // Storing the counter lets getRemainingTime compute from the latest tick.
                    prefsCache.taxiDriveSeconds = counterInSeconds.toInt()
                    // Example: 90500 ms becomes 90 s, which setLabelMinutes shows as 2 minutes.
                    val remainingSeconds = orderTaxiViewModel.getRemainingTime(prefsCache) / 1000
                    setLabelMinutes(remainingSeconds, timeMinutesTxt, timeMinutesLabel)
                }

                override fun onTimerCancelled() {  }
            })

        timeView.setOptions(options)
        // Keeps the screen awake while the bar is on screen.
        timeProgressBar.setKeepScreenOn(true)
        // Runs linearly from the current percentage to 100. For example, at 40% with 60000 ms
        // left, the bar fills after one minute.
        progressAnimator = ObjectAnimator.ofInt(timeProgressBar, "progress",
            orderTaxiViewModel.getProgressPercentage(prefsCache), 100).apply {
            duration = remaining
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {  }
                // Hiding the button once time is up stops the ride from being cancelled
                // afterwards.
                override fun onAnimationEnd(animation: Animator) {
                    cancelDriveBtn.visibility = View.INVISIBLE
                    listener?.onTimeEnd()
                }
                override fun onAnimationCancel(animation: Animator) {  }
                override fun onAnimationRepeat(animation: Animator) {  }
            })
            start()
        }

        // The timer starts from the seconds already elapsed, not from zero.
        timeView.startTimer(orderTaxiViewModel.getProgressSeconds(prefsCache))

    }

    override fun onPause() {
        super.onPause()
        // Stopped without telling the listener the time is up; the next resume starts a new one.
        progressAnimator?.run { removeAllListeners(); cancel() }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing a fragment that is already added would throw, so repeat calls are ignored.
        if (!isAdded) super.show(manager, tag)
    }

    override fun dismiss() {
        // Dismisses only while visible. Allowing state loss avoids a throw after the state is
        // saved, and any IllegalStateException is discarded.
        if (isVisible) try {
                super.dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {}
    }
}
