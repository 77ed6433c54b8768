package com.selrorex.rangedatepicker

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

class DayViewHolder(private val view: View) : CalendarViewHolder(view) {
    private val name by lazy { view.findViewById<TextView>(R.id.vDayName) }

    override fun onBind(
        item: CalendarEntity,
        actionListener: (CalendarEntity, Int) -> Unit
    ) {
        if (item is CalendarEntity.Day) {
            name.text = item.number.toString()
            val (background, text) = when {
                item.isDisabled -> R.color.calendar_day_background to R.color.calendar_day_disabled_text
                item.selection == DaySelection.START || item.selection == DaySelection.END ->
                    R.color.calendar_day_selected to R.color.calendar_day_selected_text
                item.selection == DaySelection.BETWEEN -> R.color.calendar_day_in_range to R.color.calendar_day_text
                else -> R.color.calendar_day_background to R.color.calendar_day_text
            }
            view.setBackgroundColor(ContextCompat.getColor(view.context, background))
            name.setTextColor(ContextCompat.getColor(view.context, text))
            view.setOnClickListener { actionListener(item, bindingAdapterPosition) }
        }
    }
}
