/*
 * Shows the tariff table as a list with one extra row on top, so adapter positions are shifted by
 * one against the tariff list. Position 0 becomes a header styled with white 10sp Poppins Medium
 * text on a rounded background, while every later position shows the tariff at position minus one.
 * Its start, per-kilometre and waiting prices are shown as two-decimal euro amounts. The viewTarif
 * view is hidden on the header and on the last row and shown on all rows in between.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.NumberFormat
import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.Tariffs

class TarifsAdapter(val context: Context, private var items: List<Tariffs>) :
    RecyclerView.Adapter<TarifsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.tariff_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One more than the list for the header row, e.g. 3 tariffs give 4 rows: header at 0,
        // tariffs at 1 to 3.
        return items.size + 1
    }

    // The header has a view type of its own, so its holder is never reused for a tariff row.
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are read by adapter position, and tariffs are indexed from it minus one, so
        // position 1 shows items[0].
        var pos = holder.adapterPosition
        var typeface = ResourcesCompat.getFont(context, R.font.poppins_medium)
        // Text size in sp for the header cells only.
        var font: Float = 10F

        // The first row is the table header
        if (pos == 0) {
            holder.type.setTextColor(Color.parseColor("#FFFFFF"))
            holder.startPrice.setTextColor(Color.parseColor("#FFFFFF"))
            holder.kmPrice.setTextColor(Color.parseColor("#FFFFFF"))
            holder.waitinigPrice.setTextColor(Color.parseColor("#FFFFFF"))

            holder.type.setTextSize(TypedValue.COMPLEX_UNIT_SP, font)
            holder.startPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font)
            holder.kmPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font)
            holder.waitinigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, font)

            holder.type.typeface = typeface
            holder.startPrice.typeface = typeface
            holder.kmPrice.typeface = typeface
            holder.waitinigPrice.typeface = typeface

            // The header is marked by its background drawable, and viewTarif is hidden under it.
            holder.container.setBackgroundResource(R.drawable.round_corners_active_btn)
            holder.view.setVisibility(View.INVISIBLE)
        } else {
            // The header offset: the last position, items.size, maps to the last tariff,
            // items.size - 1.
            var item = items[pos - 1]
            holder.view.setVisibility(View.VISIBLE)
            var currency: NumberFormat = NumberFormat.getCurrencyInstance()
            var format: NumberFormat = DecimalFormat("#,##")

            // The first column shows the tariff's numeric id.
            holder.type.text = item.id.toString()
            // Two decimals with a comma and " €" appended, so a start of 1.5 shows as "1,50 €" and
            // 1.25 as "1,25 €".
            holder.startPrice.text = "%.2f".format(item.start).replace(".", ",") + " €"

            // Same two-decimal, comma and euro formatting as the start price.
            holder.kmPrice.text = "%.2f".format(item.kilometer).replace(".", ",") + " €"

            // Waiting price, formatted the same way.
            holder.waitinigPrice.text = "%.2f".format(item.waiting).replace(".", ",") + " €"

            currency.format(1000000L)
        }
        // Hides viewTarif on the last row; tariff rows show it again above, so a reused holder
        // doesn't keep it hidden.
        if (position == items.size)
            holder.view.setVisibility(View.INVISIBLE)
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = view.findViewById<LinearLayout>(R.id.linLay)
        val type = view.findViewById<TextView>(R.id.tariffType)
        val startPrice = view.findViewById<TextView>(R.id.startPrice)
        val kmPrice = view.findViewById<TextView>(R.id.kmPrice)
        val waitinigPrice = view.findViewById<TextView>(R.id.waitingPrice)
        /**
         * The view whose visibility onBindViewHolder switches per row.
         */
        val view = view.findViewById<View>(R.id.viewTarif)
    }
}
