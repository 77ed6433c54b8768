/*
 * Callback a dialog uses to pass string key-value filter data back.
 */
package me.altenor.taxiapp.util

import java.util.HashMap

interface OnButtonClick {
    fun onDialogClickListener(filter_data: HashMap<String, String>)
}
