/*
 * Supplies a two-page pager with fragments built once with the adapter: page 0 shows the taxi
 * order fragment and page 1 the rent-a-car one.
 */
package me.altenor.taxiapp.ui.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import me.altenor.taxiapp.ui.rentaCar.RentaCarFragment
import me.altenor.taxiapp.ui.taxi.OrderTaxiFragment

class MainFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val rentaCarFragment = RentaCarFragment()
    private val taxiFragment = OrderTaxiFragment()

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Since getItemCount returns 2, any position other than 0 can only be 1.
        return if (position == 0) {
            taxiFragment
        } else {
            rentaCarFragment
        }
    }
}
