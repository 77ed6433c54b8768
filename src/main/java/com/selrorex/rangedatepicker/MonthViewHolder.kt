/*
 * Writes a month entity's label into the row's title view; any other entity leaves the row
 * unchanged.
 */
package com.selrorex.rangedatepicker

import android.view.View
import android.widget.TextView

class MonthViewHolder(private val view: View) : CalendarViewHolder(view) {
    /**
     * Found once, on first bind.
     */
    private val name by lazy { view.findViewById<TextView>(R.id.vMonthName) }

    override fun onBind(
        item: CalendarEntity,
        actionListener: (CalendarEntity, Int) -> Unit
    ) {
        if (item is CalendarEntity.Month) {
            name.text = item.label

        }
    }
}
