package com.selrorex.rangedatepicker

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A 7-column grid of every month from the range's start to its end, where two taps choose a range
 * of days. Labels are "d MMM yyyy" in the default locale at the time they are made.
 */
class CalendarPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    enum class SelectionMode { RANGE }

    private val calendarAdapter = CalendarAdapter { item, _ -> onDayClicked(item) }
    private var onRangeSelected: ((Date, Date, String, String) -> Unit)? = null
    private var onStartSelected: ((Date, String) -> Unit)? = null
    private var showDayOfWeekTitle = true
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var startDate: Date? = null
    private var endDate: Date? = null

    init {
        layoutManager = GridLayoutManager(context, 7).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return calendarAdapter.items[position].columnCount
                }
            }
        }
        adapter = calendarAdapter
    }

    fun setOnRangeSelectedListener(listener: (Date, Date, String, String) -> Unit) {
        onRangeSelected = listener
    }

    fun setOnStartSelectedListener(listener: (Date, String) -> Unit) {
        onStartSelected = listener
    }

    fun showDayOfWeekTitle(show: Boolean) {
        showDayOfWeekTitle = show
        buildDays()
    }

    /**
     * Range is the only mode there is.
     */
    fun setMode(mode: SelectionMode) {
    }

    /**
     * Shows the months from min's to max's; days before min or after max are disabled.
     */
    fun setRangeDate(min: Date, max: Date) {
        minDate = dayStart(min)
        maxDate = dayStart(max)
        buildDays()
    }

    /**
     * Marks start to end as the chosen range and reports it as a tapped one would be.
     */
    fun setSelectionDate(start: Date, end: Date) {
        val from = dayStart(start)
        val to = dayStart(end)
        startDate = from
        endDate = to
        markSelection()
        onRangeSelected?.invoke(from, to, label(from), label(to))
    }

    /**
     * First tap starts a range, a tap on a later day ends it; a tap on the start or an earlier
     * day, or after a full range, starts a new one.
     */
    private fun onDayClicked(item: CalendarEntity) {
        if (item !is CalendarEntity.Day || item.isDisabled) return
        val start = startDate
        if (start != null && endDate == null && item.date.after(start)) {
            endDate = item.date
            markSelection()
            onRangeSelected?.invoke(start, item.date, label(start), item.label)
        } else {
            startDate = item.date
            endDate = null
            markSelection()
            onStartSelected?.invoke(item.date, item.label)
        }
    }

    private fun buildDays() {
        val min = minDate ?: return
        val max = maxDate ?: return
        val items = calendarAdapter.items
        items.clear()
        val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
        val labelFormat = SimpleDateFormat(LABEL_FORMAT, Locale.getDefault())
        val month = Calendar.getInstance()
        month.time = min
        month.set(Calendar.DAY_OF_MONTH, 1)
        while (!month.time.after(max)) {
            items.add(CalendarEntity.Month(monthFormat.format(month.time)))
            if (showDayOfWeekTitle) items.add(CalendarEntity.Week)
            // Blank cells put the first day under its weekday.
            repeat((month.get(Calendar.DAY_OF_WEEK) - month.firstDayOfWeek + 7) % 7) {
                items.add(CalendarEntity.Empty)
            }
            val day = month.clone() as Calendar
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                val date = day.time
                items.add(
                    CalendarEntity.Day(
                        date,
                        day.get(Calendar.DAY_OF_MONTH),
                        labelFormat.format(date),
                        date.before(min) || date.after(max)
                    )
                )
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            month.add(Calendar.MONTH, 1)
        }
        markSelection()
    }

    private fun markSelection() {
        val start = startDate
        val end = endDate
        for (item in calendarAdapter.items) {
            if (item is CalendarEntity.Day) {
                item.selection = when {
                    item.date == start -> DaySelection.START
                    item.date == end -> DaySelection.END
                    start != null && end != null && item.date.after(start) && item.date.before(end) ->
                        DaySelection.BETWEEN
                    else -> DaySelection.NONE
                }
            }
        }
        calendarAdapter.notifyDataSetChanged()
    }

    private fun dayStart(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    private fun label(date: Date): String {
        return SimpleDateFormat(LABEL_FORMAT, Locale.getDefault()).format(date)
    }

    companion object {
        private const val LABEL_FORMAT = "d MMM yyyy"
    }
}
