/*
 * Reuses the week row's empty binding for calendar rows showing nothing.
 */
package com.selrorex.rangedatepicker

import android.view.View

class EmptyViewHolder(view: View) : WeekViewHolder(view)
