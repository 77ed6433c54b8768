/*
 * Row callbacks: tapping passes the whole location, deleting passes only its position.
 */
package me.altenor.taxiapp.ui.myLocation

import me.altenor.taxiapp.model.Locations

interface RecyclerViewClickListener {
   fun onLocationClick(location: Locations)
    fun onDeleteClick(position: Int)
}
