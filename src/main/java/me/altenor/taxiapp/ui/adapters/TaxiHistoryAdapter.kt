/*
 * Binds a list of past taxi rides into rows showing start, destination and vehicle number, plus a
 * smiley icon for the rating loaded with Glide. Rows are looked up once per inflated row by
 * ViewHolder. A tap anywhere on a row's container reports that row's position to the
 * RecyclerViewClickListener's onDeleteClick.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.HistoryResponse
import me.altenor.taxiapp.ui.myLocation.RecyclerViewClickListener

class TaxiHistoryAdapter(
    private var items: List<HistoryResponse>,
    val context: Context,
    val listener: RecyclerViewClickListener
) : RecyclerView.Adapter<TaxiHistoryAdapter.ViewHolder>() {

    private var api: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.history_taxi_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions map directly to the list, with no header offset.
        var item = items[position]

        // The start and destination texts come straight from the response fields.
        holder.start.setText(item.start)
        holder.end.setText(item.destination)
        holder.id.text = item.vehicleNumber

        // Only ratings 1 to 5 load an icon; any other value clears what the recycled holder last
        // showed.
        when (item.rating) {
            1 -> Glide.with(context).load(R.drawable.smile_one).into(holder.rateIcon)
            2 -> Glide.with(context).load(R.drawable.smile_two).into(holder.rateIcon)
            3 -> Glide.with(context).load(R.drawable.smile_three).into(holder.rateIcon)
            4 -> Glide.with(context).load(R.drawable.smile_four).into(holder.rateIcon)
            5 -> Glide.with(context).load(R.drawable.smile_five).into(holder.rateIcon)
            else -> Glide.with(context).clear(holder.rateIcon)
        }

        holder.container.setOnClickListener {
            // Passes the position captured when this row was bound, not one looked up at click
            // time.
            listener.onDeleteClick(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val start = view.findViewById<TextView>(R.id.taxiStart)
        val end = view.findViewById<TextView>(R.id.taxiEnd)
        val id = view.findViewById<TextView>(R.id.taxiId)
        /**
         * The car view is a Button in the layout, held under its TextView supertype.
         */
        val carLabel: TextView = view.findViewById<Button>(R.id.car)
        val startLabel = view.findViewById<TextView>(R.id.polaziste)
        val destinationLabel = view.findViewById<TextView>(R.id.odrediste)
        val container = view.findViewById<LinearLayout>(R.id.history_container)
        val rateIcon = view.findViewById<ImageView>(R.id.taxiSmile)
    }

}
