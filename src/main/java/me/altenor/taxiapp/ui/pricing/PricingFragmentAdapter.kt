package me.altenor.taxiapp.ui.pricing

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import me.altenor.taxiapp.ui.TariffFragment

class PricingFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Type 2 shows van prices and type 1 car prices, per the type check in
     * ExpandablePricingAdapter.
     */
    private val vanFragment = PricingListFragment.newInstance(2)
    private val carFragment = PricingListFragment.newInstance(1)
    private val tariffFragment = TariffFragment

    /**
     * Must agree with the three tab titles set in PricingFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // A new tariff fragment per call, while car and van reuse one instance each for this
            // adapter's life.
            0 -> tariffFragment.newInstance()
            1 -> carFragment
            else -> vanFragment
        }
    }
}
