/*
 * Lists saved locations in a RecyclerView, showing each entry's title and address and passing taps
 * on to a RecyclerViewClickListener. The delete button reports the row's index, while the label
 * area reports the Locations object itself. update swaps in a whole new list and calls
 * notifyDataSetChanged, so every visible row is bound again and its click handlers are set afresh.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.Locations
import me.altenor.taxiapp.ui.myLocation.RecyclerViewClickListener

class MyLocationAdapter(

    private var items: List<Locations>,
    val context: Context,
    private val listener: RecyclerViewClickListener

    ): RecyclerView.Adapter<MyLocationAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets text and
     * listeners.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        val locationTitle: TextView = view.findViewById(R.id.locationTitle)
        val myLocationLabels: LinearLayout = view.findViewById(R.id.myLocationItemLabels)
        val address: TextView = view.findViewById(R.id.locationAddress)
        val btnDelete: LinearLayout = view.findViewById(R.id.deleteLocation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.my_location_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = items[position]
        holder.locationTitle.text = location.title
        holder.address.text = location.address

        holder.btnDelete.setOnClickListener {
            // Passes the index captured when this row was bound, so it refers to items as it stood
            // at that moment.
            listener.onDeleteClick(position)
        }

        holder.myLocationLabels.setOnClickListener{

            listener.onLocationClick(location)

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The new list replaces the reference outright and is not merged or diffed, so every row is
     * redrawn even if only one entry changed.
     */
    fun update(modelList: List<Locations>){
        items = modelList
        notifyDataSetChanged()
    }
}
