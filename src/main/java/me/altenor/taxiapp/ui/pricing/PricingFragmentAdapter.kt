package me.altenor.taxiapp.ui.pricing

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import me.altenor.taxiapp.ui.TariffFragment

class PricingFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Type 2 shows van prices and type 1 car prices, per the type check in
     * ExpandablePricingAdapter. Each read makes a new fragment.
     */
    private val vanFragment get() = PricingListFragment.newInstance(2)
    private val carFragment get() = PricingListFragment.newInstance(1)
    private val tariffFragment = TariffFragment

    /**
     * Must agree with the three tab titles set in PricingFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // A new fragment per call, since the pager asks again for a page whose fragment it
            // has removed.
            0 -> tariffFragment.newInstance()
            1 -> carFragment
            else -> vanFragment
        }
    }
}
