/*
 * Callbacks fired when a taxi drive is cancelled or its time runs out.
 */
package me.altenor.taxiapp.ui.taxi

interface TaxiDriveListener {
    fun onCancelDrive()
    fun onTimeEnd()
}
