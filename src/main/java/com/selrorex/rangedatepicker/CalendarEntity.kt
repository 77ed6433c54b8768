package com.selrorex.rangedatepicker

import java.util.Date

/**
 * The entries of the picker's grid, in order for each month: its title, the weekday row, the blank
 * cells before its first day, then its days. columnCount is how many of the 7 columns one takes.
 */
sealed class CalendarEntity(val columnCount: Int) {
    class Month(val label: String) : CalendarEntity(7)

    object Week : CalendarEntity(7)

    object Empty : CalendarEntity(1)

    /**
     * date is the day's midnight, label its "d MMM yyyy" text; a disabled day lies outside the
     * picker's range and can't be tapped.
     */
    class Day(
        val date: Date,
        val number: Int,
        val label: String,
        val isDisabled: Boolean,
        var selection: DaySelection = DaySelection.NONE
    ) : CalendarEntity(1)
}

enum class DaySelection { NONE, START, END, BETWEEN }
