/*
 * Shows a list of rental cars. Once the activity is created, it sets a white status bar with dark
 * icons on Android 6.0 (API 23) and later, then observes the view model's LiveData and asks it to
 * load the list. A successful result with data fills the RecyclerView through a RentaCarAdapter,
 * and either error status opens a CustomDialog. Each time the fragment resumes, it shows the host
 * activity's support action bar.
 */
package me.altenor.taxiapp.ui.rentaCar

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.RentCarListResponse
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.adapters.RentaCarAdapter
import me.altenor.taxiapp.ui.dialog.CustomDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RentaCarFragment : Fragment() {

    private val rentaCarFragmentViewModel: RentCarFragmentViewModel by viewModel()
    private val apiRepository: ApiRepository by inject()
    /**
     * Looked up again on every access through requireView, so it only works while the fragment's
     * view exists.
     */
    private val carListRecyclerView: RecyclerView get() = requireView().findViewById(R.id.carListRecyclerView)


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_renta_car, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity!!.window!!.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Assigning the flag replaces any other systemUiVisibility flags that were set.
                this.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                this.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
            }
        }
        showCars()
    }

    private fun showCars(){
        rentaCarFragmentViewModel.apply {
            // Bound to viewLifecycleOwner, so no results are delivered after the view is
            // destroyed.
            rentCarLiveData.observe(viewLifecycleOwner, Observer {
                when (it.status) {
                    ApiResult.Status.SUCCESS -> {
                        // A SUCCESS result with null data leaves the list as it was.
                        it.data?.let { rentCarListResponse -> initAdapter(rentCarListResponse) }
                    }
                    ApiResult.Status.ERROR_BODY -> {
                        CustomDialog("15").show(childFragmentManager, "")
                    }
                    ApiResult.Status.ERROR -> {
                        CustomDialog("15").show(childFragmentManager, "")
                    }
                }
            })
            // Runs after observe, so the observer is already in place when the load starts.
            getCarList()
        }

    }

    private fun initAdapter(data: RentCarListResponse) {
        // Every successful result sets a new adapter, replacing the old one.
        carListRecyclerView.adapter = RentaCarAdapter(data.carList, requireContext())
    }


    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }
}
