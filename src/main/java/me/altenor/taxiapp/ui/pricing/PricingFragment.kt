/*
 * Hosts the pricing screen. It inflates the layout, then sets a white status bar with dark icons.
 * It wires a three-page ViewPager2 to a TabLayout through PricingFragmentAdapter and
 * TabLayoutMediator, and it shows the action bar on each resume.
 */
package me.altenor.taxiapp.ui.pricing

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import me.altenor.taxiapp.R
import me.altenor.taxiapp.util.PrefsCache

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PricingFragment : Fragment() {

    private val pricingViewModel by viewModel<PricingViewModel>()
    val prefsCache: PrefsCache by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_pricing, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        activity?.window!!.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Assigning systemUiVisibility replaces any other flags with only the
                // light-status-bar flag, which gives dark icons on the white bar.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                statusBarColor =
                    ContextCompat.getColor(requireContext(), R.color.white)
            }
        }

        val adapter = PricingFragmentAdapter(this)
        // requireView works here because onActivityCreated runs after onCreateView has returned
        // the inflated view.
        requireView().findViewById<ViewPager2>(R.id.pricingViewPager).adapter = adapter

        // Titles must follow the adapter's page order: 0 tariff, 1 car, 2 van. attach() creates
        // one tab for each of the adapter's three items.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.pricingTabs),
            requireView().findViewById<ViewPager2>(R.id.pricingViewPager)
        ) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.tarifa_tab)
                1 -> tab.text = getString(R.string.auto_pricing_tab)
                else -> tab.text = getString(R.string.van_pricing_tab)
            }
        }.attach()
    }

    /**
     * When the host is not an AppCompatActivity or has no action bar, the safe calls do nothing.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }
}
