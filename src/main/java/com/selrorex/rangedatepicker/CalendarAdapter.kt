package com.selrorex.rangedatepicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Shows the picker's entries, each with the holder of its kind; taps on days go to actionListener.
 */
class CalendarAdapter(
    private val actionListener: (CalendarEntity, Int) -> Unit
) : RecyclerView.Adapter<CalendarViewHolder>() {
    val items = ArrayList<CalendarEntity>()

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is CalendarEntity.Month -> MONTH
            is CalendarEntity.Week -> WEEK
            is CalendarEntity.Empty -> EMPTY
            is CalendarEntity.Day -> DAY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            MONTH -> MonthViewHolder(inflater.inflate(R.layout.calendar_month_view, parent, false))
            WEEK -> {
                val row = inflater.inflate(R.layout.calendar_week_view, parent, false) as ViewGroup
                // The row's names are set once here, starting from the locale's first weekday,
                // since its holder binds nothing.
                val names = DateFormatSymbols.getInstance().shortWeekdays
                val first = Calendar.getInstance().firstDayOfWeek
                for (i in 0 until 7) {
                    (row.getChildAt(i) as TextView).text = names[(first - 1 + i) % 7 + 1]
                }
                WeekViewHolder(row)
            }
            EMPTY -> EmptyViewHolder(inflater.inflate(R.layout.calendar_empty_view, parent, false))
            else -> DayViewHolder(inflater.inflate(R.layout.calendar_day_view, parent, false))
        }
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        holder.onBind(items[position], actionListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
        private const val MONTH = 0
        private const val WEEK = 1
        private const val EMPTY = 2
        private const val DAY = 3
    }
}
