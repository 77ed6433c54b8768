/*
 * Shows a swipeable gallery of car images, one page per CarImage, with Glide loading each image's
 * path into the page's ImageView. Each inflated page layout is both added to the container and
 * returned as the page key, which is why destroyItem can remove it directly and isViewFromObject
 * only needs to compare the view with the key.
 */
package me.altenor.taxiapp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.CarImage

class CarViewPager(val context: Context, private val carItem: List<CarImage>): PagerAdapter(){
    override fun getCount(): Int {
        return carItem.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the page is added by hand below; inflating with true and
        // then calling addView would add the same child twice.
        val layout = inflater.inflate(R.layout.image_viewpager, container, false) as ViewGroup

        val imagePager = layout.findViewById<ImageView>(R.id.imagePager)

        Glide.with(context)

            .load(carItem[position].path)
            .into(imagePager)

        container.addView(layout)
        return layout

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
