/*
 * Lists saved locations for taxi ordering, using the compact my_location_taxi_item_layout row that
 * shows only the title. The delete button forwards the bound index to the
 * RecyclerViewClickListener, and the label area forwards the Locations object. update replaces the
 * list and rebinds every row. This is the only way the contents change after construction.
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

class OrderTaxiMyLocationAdapter(
    private var items: List<Locations>,
    val context: Context,
    private val listener: RecyclerViewClickListener
): RecyclerView.Adapter<OrderTaxiMyLocationAdapter.ViewHolder>() {

    /**
     * Holds only the title, label area and delete button, because this row layout shows no
     * address.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        val locationTitle: TextView = view.findViewById(R.id.locationTitle)
        val myLocationLabels: LinearLayout = view.findViewById(R.id.myLocationItemLabels)
        val btnDelete: LinearLayout = view.findViewById(R.id.deleteLocation)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =  LayoutInflater.from(context)
            .inflate(R.layout.my_location_taxi_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = items[position]
        holder.locationTitle.text = location.title

        holder.btnDelete.setOnClickListener {
            // The index is fixed at bind time; after update every row is rebound, so the index
            // again matches the new list.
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
     * notifyDataSetChanged redraws all rows because nothing here works out which items actually
     * changed.
     */
    fun update(modelList: List<Locations>){
        items = modelList
        notifyDataSetChanged()
    }

}
