/*
 * Shows pricing categories as a two-level list that opens and closes, built on the thoughtbot
 * ExpandableRecyclerViewAdapter. The library calls the create methods to inflate category and
 * price rows, then the bind methods, which cast the group or child and hand it to the holder's
 * onBind. Both holders are inner classes, so they read the adapter's type to pick car or van
 * prices and read groupList to decide which separators to hide. The library calls expand and
 * collapse on a category holder when its group opens or closes, and these switch the arrow icon,
 * font and title colour.
 */
package me.altenor.taxiapp.ui.pricing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.PricingCategoryItem
import me.altenor.taxiapp.model.PricingItem

/**
 * The same groupList goes to the library and to the holders, so the order of its groups and of
 * their items decides which separators are hidden.
 */
class ExpandablePricingAdapter(val type: Int, private var groupList: ArrayList<PricingCategory>) :
    ExpandableRecyclerViewAdapter<ExpandablePricingAdapter.CategoryViewHolder, ExpandablePricingAdapter.ItemViewHolder>(
        groupList
    ) {

    override fun onCreateGroupViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)

        return CategoryViewHolder(view)
    }

    override fun onCreateChildViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_price, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindChildViewHolder(
        holder: ItemViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        // The cast holds because PricingCategory extends ExpandableGroup<PricingItem>, and
        // childIndex indexes into that group's own items.
        holder.onBind(group.items[childIndex] as PricingItem)
    }

    override fun onBindGroupViewHolder(
        holder: CategoryViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // A group that is not a PricingCategory fails the cast with ClassCastException; a null
        // group throws as well.
        holder?.onBind(group as PricingCategory)
    }

    /**
     * Besides the title and items handed to the library, data carries the categoryId used for the
     * icon choice and the first-group check.
     */
    class PricingCategory(
        title: String,
        val data: PricingCategoryItem,
        items: List<PricingItem>
    ) : ExpandableGroup<PricingItem>(title, items)

    inner class ItemViewHolder(
        itemView: View
    ) : ChildViewHolder(itemView) {

        private val itemTitle: TextView = itemView.findViewById(R.id.item_title)
        private val itemPrice: TextView = itemView.findViewById(R.id.item_price)
        private val childSeparator: View = itemView.findViewById(R.id.price_item_separator)

        fun onBind(pricingItem: PricingItem) {
            itemTitle.text = pricingItem.name
            // Type 1 shows car prices, any other type van prices
            when (type) {
                // The text is the price's toString followed by a space and the euro sign; no
                // number formatting is applied.
                1 -> itemPrice.text =
                    pricingItem.carPrice.toString() + " €"
                else -> itemPrice.text =
                    pricingItem.vanPrice.toString() + " €"
            }

            // The first item of a category has no separator above it; any other shows it, also in
            // a recycled holder.
            childSeparator.visibility = View.VISIBLE
            // Every category is scanned on each bind, with no early exit, and matching is by id,
            // so an item that shares its id with the first item of any category also hides its
            // separator.
            for (category in groupList) {
                // Reads the first item of every category; an empty category has none to match.
                if (category.items.firstOrNull()?.id == pricingItem.id) {
                    childSeparator.visibility = View.GONE
                }
            }
        }
    }

    inner class CategoryViewHolder(itemView: View) : GroupViewHolder(itemView) {

        private val categoryTitle: TextView = itemView.findViewById(R.id.category_title)
        private val expandIcon: ImageView = itemView.findViewById(R.id.expandIcon)
        private val categoryImg: ImageView = itemView.findViewById(R.id.categoryImg)
        private val parentSeparator: View = itemView.findViewById(R.id.parentSeparator)

        fun onBind(pricingCategory: PricingCategory) {
            categoryTitle.text = pricingCategory.title

            // An id outside 1 to 4 leaves the image untouched, so a recycled holder keeps the
            // previous category's icon.
            when (pricingCategory.data.categoryId) {
                1 -> categoryImg.setImageResource(R.drawable.aeroport_departure_icon)
                2 -> categoryImg.setImageResource(R.drawable.airport_waiting_icon)
                3 -> categoryImg.setImageResource(R.drawable.destination_icon)
                4 -> categoryImg.setImageResource(R.drawable.clock)
            }

            // Matching is by categoryId, so any category with the same id as the first group also
            // gets an invisible separator.
            if (groupList[0].data.categoryId == pricingCategory.data.categoryId) {
                // INVISIBLE keeps the separator's space in the layout, unlike GONE for child
                // items; other groups show it again on rebind.
                parentSeparator.visibility = View.INVISIBLE
            } else parentSeparator.visibility = View.VISIBLE

        }

        /**
         * The drawable and font are loaded from resources again on every expand and collapse.
         */
        override fun expand() {
            expandIcon.setImageDrawable(
                itemView.context.getDrawable(R.drawable.expand_up_icon)
            )

            categoryTitle.typeface =
                ResourcesCompat.getFont(itemView.context, R.font.poppins_bold)
            categoryTitle.setTextColor(itemView.context.resources.getColor(R.color.black))
        }

        override fun collapse() {
            expandIcon.setImageDrawable(
                itemView.context.getDrawable(R.drawable.expand_down_icon)
            )

            categoryTitle.typeface =
                ResourcesCompat.getFont(itemView.context, R.font.poppins_medium)
            categoryTitle.setTextColor(itemView.context.resources.getColor(R.color.text_black))
        }

    }
}
