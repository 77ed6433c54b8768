/*
 * Renders partner cards, each with the partner's name, a logo that Glide loads from its logo
 * value, and a tappable container. A tap opens the partner's link with an ACTION_VIEW intent, but
 * only when the link passes URLUtil.isValidUrl. Otherwise the tap does nothing. The list is set at
 * construction and is never replaced.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.Partners

class PartnerAdapter(
    val context: Context,
    private var items: List<Partners>
    ): RecyclerView.Adapter<PartnerAdapter.ViewHolder>(){

   class ViewHolder(view: View): RecyclerView.ViewHolder(view){
       val image: ImageView = view.findViewById(R.id.partnerImage)
       val title: TextView = view.findViewById(R.id.partnerTitle)
       val container: ConstraintLayout = view.findViewById(R.id.partnerContainer)
   }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.partner_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val partner = items[position]
        holder.title.text = partner.name

        // Glide ties the load to context and puts the logo into the recycled ImageView, replacing
        // the image from the row's previous partner.
        Glide.with(context)

            .load(partner.logo)
            .into(holder.image)

        holder.container.setOnClickListener{

            // Links that don't look like a URL, such as empty text, are skipped here, so no intent
            // is built for them.
            if(URLUtil.isValidUrl(partner.link)){

                // The link's scheme decides which installed app, for example a browser for http
                // links, handles the view intent.
                val openLink = Intent(Intent.ACTION_VIEW, Uri.parse(partner.link))
                context.startActivity(openLink)

            }
        }

    }


}
