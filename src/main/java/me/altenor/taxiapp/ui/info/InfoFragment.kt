/*
 * Shows the info screen: it hides the action bar, asks InfoViewModel for partners, and observes
 * its LiveData. Each successful result fills a three-column grid, and an error opens a dialog. It
 * also sets a green bold header before the information text, a light status bar from API 23, and a
 * back button that goes back through the activity.
 */
package me.altenor.taxiapp.ui.info

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.koin.androidx.viewmodel.ext.android.viewModel

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.Partners
import me.altenor.taxiapp.ui.adapters.PartnerAdapter
import me.altenor.taxiapp.ui.dialog.CustomDialog

class InfoFragment : Fragment() {


    private lateinit var viewModel: InfoViewModel
    /**
     * The view model is supplied by Koin through the delegate.
     */
    private val infoViewModel: InfoViewModel by viewModel()

    /**
     * Replaced with the latest list on each successful result.
     */
    private var partnerList: List<Partners> = emptyList()

    /**
     * Assigned only in initAdapter, so reading it before the first successful result throws.
     */
    lateinit var adapter:PartnerAdapter


    companion object {
        fun newInstance() =
            InfoFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =

        inflater.inflate(R.layout.fragment_info, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity?)?.supportActionBar?.hide()
        // A new request starts each time this runs, for example when the fragment is recreated.
        // LiveData hands its latest value to a new observer, so a result set before observe still
        // arrives here.
        infoViewModel.getPartners()
        infoViewModel.infoLiveData.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                ApiResult.Status.SUCCESS -> {
                    // A success with null data leaves the grid unchanged.
                    result.data?.let {
                        initAdapter(it.partnerList)

                    }
                }
                ApiResult.Status.ERROR -> {
                    // Any status other than SUCCESS or ERROR is ignored.
                    CustomDialog("15").show(childFragmentManager, "")
                }
                else -> {
                }

            }
        })

        val text = resources.getString(R.string.text_information)
        val label = requireView().findViewById<TextView>(R.id.infoLargeText)
        label.text =
            Html.fromHtml("<font color='#50ac5e'><b>Demo Cabs <b></font>" + text)

        // The !! throws if the fragment is not attached to an activity.
        val window: Window = activity?.window!!
        // The white status bar is set only from API 23, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // darkens its icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }

        requireView().findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun initAdapter(partners: List<Partners>) {

        partnerList = partners

        adapter = PartnerAdapter(requireContext(), partnerList)
        // Three partners per row; more rows are added as the list grows.
        requireView().findViewById<RecyclerView>(R.id.partnerRecycler).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.partnerRecycler).adapter = context?.let { adapter }

    }




}
