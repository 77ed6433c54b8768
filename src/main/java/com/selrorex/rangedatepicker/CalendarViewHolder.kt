package com.selrorex.rangedatepicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A cell of the picker's grid; actionListener gets the tapped entity and its adapter position.
 */
abstract class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(
        item: CalendarEntity,
        actionListener: (CalendarEntity, Int) -> Unit
    )
}
