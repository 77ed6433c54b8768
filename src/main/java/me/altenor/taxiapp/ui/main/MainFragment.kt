package me.altenor.taxiapp.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import me.altenor.taxiapp.R

@Suppress("DEPRECATION")
class MainFragment : Fragment() {

    companion object {
        private var pager: ViewPager2? = null
        /**
         * Index of the page shown by the pager of the MainFragment view shown last, or 0 while no
         * such view is there.
         */
        val selected:Int get() = pager?.currentItem ?: 0
    }

    private var taxiViewModel: MainViewModel? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        taxiViewModel =
                ViewModelProvider(this).get(MainViewModel::class.java)
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.mainViewPager).adapter =
            MainFragmentAdapter(this)
        // Pan instead of resize, so the soft keyboard shifts the window rather than shrinking the
        // pager's pages.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Tab 0 gets the taxi label and every other index gets rent-a-car, matching the page order
        // in MainFragmentAdapter.
        TabLayoutMediator(requireView().findViewById(R.id.mainTabs), requireView().findViewById(R.id.mainViewPager),
            { tab: TabLayout.Tab, i: Int ->
                if (i == 0) tab.setText(getString(R.string.taxi)) else tab.setText(getString(R.string.menu_rentaCar))
            }).attach()

        val type = arguments?.getString("screenType")
        // Only the exact value "rent" opens the second page. A missing or other value leaves page
        // 0.
        if (type == "rent"){
            // This runs after the adapter is set, so page 1 exists. Passing false jumps there
            // without a scroll animation.
            requireView().findViewById<ViewPager2>(R.id.mainViewPager).setCurrentItem(1, false)
        }

        MainFragment.pager = requireView().findViewById<ViewPager2>(R.id.mainViewPager)
        // Swiping is disabled, so pages change only through the tabs or code.
        MainFragment.pager?.isUserInputEnabled = false
    }

    /**
     * Lets go of the pager with its view, so no destroyed view or its activity is kept; a newer
     * MainFragment's pager, set before this view goes, stays.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (pager == requireView().findViewById<ViewPager2>(R.id.mainViewPager)) pager = null
    }
}
