/*
 * Supplies two pages to a ViewPager2: the taxi order fragment at position 0 and the rent-a-car
 * fragment at any other position.
 */
package me.altenor.taxiapp.ui.history

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import me.altenor.taxiapp.ui.rentaCar.RentaCarFragment
import me.altenor.taxiapp.ui.taxi.OrderTaxiFragment

class HistoryFragmentAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {
    /**
     * Each fragment is created once per adapter and returned on every createFragment call for its
     * position.
     */
    private val rentaCarFragment = RentaCarFragment()
    private val taxiFragment = OrderTaxiFragment()

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) taxiFragment else rentaCarFragment
    }
}
