/*
 * Binds nothing; it is open so EmptyViewHolder inherits this no-op binding.
 */
package com.selrorex.rangedatepicker

import android.view.View

open class WeekViewHolder(view: View) : CalendarViewHolder(view) {
    override fun onBind(
        item: CalendarEntity,
        actionListener: (CalendarEntity, Int) -> Unit
    ) {

    }
}
