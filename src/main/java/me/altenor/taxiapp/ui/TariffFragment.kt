/*
 * Shows the list of tariffs. Once the activity is created, the fragment asks its Koin-injected
 * view model for tariffs and observes the result LiveData. A success fills a RecyclerView through
 * TarifsAdapter. Either error status opens a CustomDialog, and any other status is ignored. The
 * latest list is kept in tarifList, and the adapter is rebuilt on each success.
 */
package me.altenor.taxiapp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.TarifResponse
import me.altenor.taxiapp.model.Tariffs
import me.altenor.taxiapp.ui.adapters.TarifsAdapter
import me.altenor.taxiapp.ui.dialog.CustomDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class TariffFragment : Fragment() {

    private var viewModel: TariffViewModel? = null
    /**
     * Koin resolves this lazily on first access, so it is not created until onActivityCreated uses
     * it.
     */
    private val tarifViewModel: TariffViewModel by viewModel()
    lateinit var adapter: TarifsAdapter
    private var tarifList = listOf<Tariffs>()

    companion object {
        fun newInstance() = TariffFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tariff_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(tarifViewModel::class.java)
        // The request starts before the observer is attached. LiveData keeps the latest value and
        // still delivers it once the view lifecycle is active.
        tarifViewModel.getTarifList()
        tarifViewModel.tarifLiveData.observe(viewLifecycleOwner, Observer<ApiResult<TarifResponse>> {
            when (it.status) {
                ApiResult.Status.SUCCESS -> {
                    // A success with null data or null tariffList shows nothing and no dialog.
                    it.data?.tariffList?.let { it ->
                        initAdapter(it)
                    }
                }
                // Both error statuses show the same dialog with the same argument, hosted by the
                // child fragment manager.
                ApiResult.Status.ERROR_BODY -> CustomDialog("15").show(childFragmentManager, "")
                ApiResult.Status.ERROR -> CustomDialog("15").show(childFragmentManager, "")
                else -> {
                }
            }
        })
    }


    /**
     * Runs on every success and replaces the adapter and layout manager instead of updating the
     * data of the existing adapter.
     */
    private fun initAdapter(tarifs: List<Tariffs>) {
        tarifList = tarifs
        tarifList.let {
            adapter = context?.let { it1 -> TarifsAdapter(it1, it) }!!
            requireView().findViewById<RecyclerView>(R.id.tariffRecyclerView).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.tariffRecyclerView).adapter = if (context != null) adapter else null
        }
    }

}
