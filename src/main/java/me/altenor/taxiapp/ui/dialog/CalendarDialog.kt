/*
 * Full-screen, non-cancelable dialog for picking a date range between today and six months ahead.
 * An optional preselected range is passed as "d MMM yyyy" strings, stored in the arguments and
 * read back in onCreate before onCreateView uses it. The host context must implement
 * OnButtonClick. The reserve button stays disabled until the picker reports a full range. Tapping
 * it then hands the host a map whose "start" and "end" keys hold the picker's labels, and closes
 * the dialog.
 */
package me.altenor.taxiapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrorex.rangedatepicker.CalendarPicker
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import me.altenor.taxiapp.R
import me.altenor.taxiapp.util.OnButtonClick
import timber.log.Timber

/**
 * Both dates default to null, which means no preselected range.
 */
class CalendarDialog(var dateFrom: String? = null, var dateTo: String? = null) : DialogFragment() {
    private var listener: OnButtonClick? = null

    // The preselected range travels in the arguments bundle, so it survives the dialog being
    // recreated by the system.
    init {
        arguments = Bundle().apply {
            putString("date_from", dateFrom)
            putString("date_to", dateTo)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, which reads dateFrom and dateTo to preselect the range.
        arguments?.let {
            dateFrom = it.getString("date_from")
            dateTo = it.getString("date_to")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Precondition: the host implements OnButtonClick; any other host makes this cast throw
        // ClassCastException.
        this.listener = context as OnButtonClick
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var builder =
            AlertDialog.Builder(requireContext(), R.style.WhiteDialog)
        val view: View = inflater.inflate(R.layout.calendar_dialog, container, false)

        // Stretches the dialog window to the full screen in both directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.let {
            dialog!!.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                it.requestFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so back and outside taps don't close it; only the reserve button
                // calls dismiss.
                dialog!!.setCancelable(false)
            }
        }

        builder.setView(view)

        // Sets the process-wide default locale from the configuration, which the Calendar
        // instances below and stringToDate's SimpleDateFormat then use.
        Locale.setDefault(resources.configuration.locale)

        val btnReservedate = view.findViewById<TextView>(R.id.btnResrveDate)

        val calendarPicker = view.findViewById<CalendarPicker>(R.id.calendar_view)

        // Starts disabled and styled as inactive until a range is selected.
        btnReservedate.setEnabled(false);
        btnReservedate.setBackgroundResource(R.drawable.button_round)
        btnReservedate.setTextColor(resources.getColor(R.color.colorPrimary))
        // Shared by both picker listeners and the button's click, so the click sends whatever
        // range was completed last.
        val calendarMap = HashMap<String, String>()

        calendarPicker.setOnRangeSelectedListener { startDate, endDate, startLabel, endLabel ->
            calendarMap.put("start", startLabel)
            calendarMap.put("end", endLabel)
            Timber.e("Start " + startLabel + "-" + endLabel)

            btnReservedate.setEnabled(true);
            // A completed range switches the button to its active style with white text.
            btnReservedate.setBackgroundResource(R.drawable.round_corners_active)
            btnReservedate.setTextColor(Color.WHITE)
        }

        var staticStartDate: String = ""

        // A new start date discards the previous range until an end date is chosen
        calendarPicker.setOnStartSelectedListener { startDate, startLabel ->
            calendarMap.clear()

            staticStartDate = startLabel

            btnReservedate.setEnabled(false);
            btnReservedate.setBackgroundResource(R.drawable.button_round)
            btnReservedate.setTextColor(resources.getColor(R.color.colorPrimary))
        }

        val startDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())

        val endDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        // The last selectable day is six months from now, e.g. picked on the 10th, it is the 10th
        // six months later, with Calendar clamping short months.
        endDate.add(Calendar.MONTH, 6)

        calendarPicker.showDayOfWeekTitle(false) // remove day of the week row
        calendarPicker.setMode(CalendarPicker.SelectionMode.RANGE)
        calendarPicker.setRangeDate(startDate.time, endDate.time)
        if (dateFrom != null && dateTo != null) {
            // Precondition: both strings match "d MMM yyyy" in the default locale; otherwise parse
            // returns null and the !! throws.
            var dateFromFinal = stringToDate(dateFrom!!, "d MMM yyyy")!!
            var datetoFinal = stringToDate(dateTo!!, "d MMM yyyy")!!
            calendarPicker.setSelectionDate(dateFromFinal, datetoFinal)
        }

        btnReservedate.setOnClickListener {
            // The map is passed as is, holding the labels from the last completed range.
            listener!!.onDialogClickListener(calendarMap)
            dismiss()
        }

        return view;
    }

    /**
     * Returns null for a null string or one that doesn't match. Parsing with a ParsePosition
     * yields null rather than throwing, and it ignores any text after a matching prefix.
     */
    private fun stringToDate(aDate: String?, aFormat: String): Date? {
        if (aDate == null) return null
        val pos = ParsePosition(0)
        val simpledateformat = SimpleDateFormat(aFormat)
        return simpledateformat.parse(aDate, pos)
    }
}
