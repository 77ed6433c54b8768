/*
 * Lists rental cars, showing seats, name, doors, trunk, price and the first of each car's images.
 * Tapping a row starts CarInfoActivity with the whole RentCarItem attached as an extra. The item
 * list is fixed when the adapter is built, and there is no update method, so showing a different
 * set of cars means creating a new adapter.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.RentCarItem
import me.altenor.taxiapp.ui.activities.CarInfoActivity
import me.altenor.taxiapp.util.AppConstants

class RentaCarAdapter(

    private val items: List<RentCarItem>,
    val context: Context

    ): RecyclerView.Adapter<RentaCarAdapter.ViewHolder>(){

    /**
     * Finds every field view of the row once, so binds reuse them as rows are recycled.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val seatsNumber: TextView = view.findViewById(R.id.carSeathNumer)
        val carName: TextView = view.findViewById(R.id.carName)
        val dorNumber: TextView = view.findViewById(R.id.carDorNumbr)
        val trunk: TextView = view.findViewById(R.id.carTrunk)
        val price: TextView = view.findViewById(R.id.carPrice)
        val picture: ImageView = view.findViewById(R.id.carImage)
        val container: LinearLayout = view.findViewById(R.id.item_container)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.renta_car_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val carItem = items[position]

        // The item values are shown exactly as they come, with no units or formatting added here.
        holder.seatsNumber.text = carItem.seats
        holder.carName.text = carItem.name
        holder.dorNumber.text = carItem.doors
        holder.trunk.text = carItem.trunk
        // A euro sign is appended after the cost, so a cost of 35 is shown as "35 €".
        holder.price.text = "${carItem.cost} €"

        // A car without images loads nothing, which leaves the row's picture empty.
        Glide.with(context)

            .load(carItem.images.firstOrNull()?.path)
            .into(holder.picture)

        holder.container.setOnClickListener {

            // An explicit intent that targets CarInfoActivity in this app rather than letting the
            // system choose a handler.
            val intent = Intent(context, CarInfoActivity::class.java)
            // RentCarItem must be Parcelable or Serializable for putExtra; CarInfoActivity reads
            // it back under the same key.
            intent.putExtra(AppConstants.CAR_INFO, carItem)

            context.startActivity(intent)

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
