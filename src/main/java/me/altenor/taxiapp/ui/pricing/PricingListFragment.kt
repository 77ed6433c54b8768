/*
 * Loads and shows a pricing list for one price type. newInstance stores the type in the arguments,
 * and onCreate reads it back. onActivityCreated then starts the fetch and observes the view
 * model's LiveData. On success each category in the response becomes a PricingCategory, and these
 * are passed with the type to a new ExpandablePricingAdapter. On either error status a
 * CustomDialog is shown instead.
 */
package me.altenor.taxiapp.ui.pricing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.PricingResponse
import me.altenor.taxiapp.ui.dialog.CustomDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class PricingListFragment : Fragment() {

    /**
     * Stays 0 when the fragment was built without arguments instead of through newInstance.
     */
    private var type = 0
    private val pricingViewModel: PricingViewModel by viewModel()

    companion object {

        const val ARG_PRICE_TYPE = "price-type"

        @JvmStatic
        fun newInstance(type: Int) =
            PricingListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PRICE_TYPE, type)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt(ARG_PRICE_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pricing_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fetch starts before the observer is attached, but LiveData hands its latest value to
        // a newly active observer, so an early result still arrives.
        pricingViewModel.getPricingList()
        pricingViewModel.pricingLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                ApiResult.Status.SUCCESS -> {
                    // Assumes data is non-null on SUCCESS and replaces the adapter with a fresh
                    // one on every result.
                    setData(result.data!!)
                }
                ApiResult.Status.ERROR -> {
                    // Both error statuses show the same dialog, and any other status is ignored.
                    CustomDialog("15").show(childFragmentManager, "")
                }
                ApiResult.Status.ERROR_BODY -> {
                    CustomDialog("15").show(childFragmentManager, "")
                }
                else -> {
                }
            }
        })
    }

    private fun setData(result: PricingResponse) {
        // view!! is non-null here because the observer is tied to viewLifecycleOwner and fires
        // only while the view exists.
        view!!.findViewById<RecyclerView>(R.id.pricingList).apply {
            adapter = ExpandablePricingAdapter(type, groupList(result))
        }
    }

    private fun groupList(result: PricingResponse): ArrayList<ExpandablePricingAdapter.PricingCategory> {
        val list = arrayListOf<ExpandablePricingAdapter.PricingCategory>()
        // Builds one category per response item in order, so an empty list gives an empty adapter.
        result.pricingList.forEachIndexed { index, pricingList ->
            list.add(
                ExpandablePricingAdapter.PricingCategory(
                    pricingList.categoryName,
                    pricingList,
                    result.pricingList[index].entries
                )
            )
        }

        return list
    }

}
