/*
 * Shows the user's saved locations in a list and lets them add or delete entries. When the
 * activity is created it asks the view model for locations and observes liveDataLocations; every
 * successful result goes through initAdapter, which rebuilds the list and switches between the
 * list and the empty view. Adding goes through an AlertDialog whose submit button turns on only
 * when both fields hold at least two characters. Adds and deletes each call the view model and, on
 * success, request the locations again, so the screen refreshes through the same observer.
 */
package me.altenor.taxiapp.ui.myLocation

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult.Status
import me.altenor.taxiapp.model.Locations
import me.altenor.taxiapp.ui.adapters.MyLocationAdapter
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyLocationFragment : Fragment(), RecyclerViewClickListener {

    internal val myLocationViewModel: MyLocationViewModel by viewModel()

    private val prefsCache: PrefsCache by inject()

    /**
     * Holds the list last passed to initAdapter; onDeleteClick looks entries up here by adapter
     * position, so it must stay the same list the adapter shows.
     */
    private var listOfLocations: List<Locations> = emptyList()

    lateinit var adapter: MyLocationAdapter

    /**
     * Each getter calls requireView and findViewById on every access, so these work only while the
     * fragment's view exists; otherwise requireView throws IllegalStateException.
     */
    private val btnAddLocation: View get() = requireView().findViewById(R.id.btnAddLocation)
    private val rv_locations: RecyclerView get() = requireView().findViewById(R.id.rv_locations)
    private val empty_location: View get() = requireView().findViewById(R.id.empty_location)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_location, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = activity?.window!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Assigning systemUiVisibility replaces any flags set earlier with just the
            // light-status-bar flag, which draws dark status icons over the white bar set next.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }

        // Results arrive only through liveDataLocations, which is observed with viewLifecycleOwner
        // so updates stop when the view is destroyed. Only SUCCESS is handled, and a null payload
        // skips initAdapter, so other results leave the shown list as it is.
        myLocationViewModel.getLocations()
        myLocationViewModel.liveDataLocations.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let {
                        initAdapter(it.data)
                    }

                }
            }
        })
        // When offline, only a CustomDialog is shown. When online, the button is disabled to block
        // a second tap and is enabled again in showDialog and in onResume.
        btnAddLocation.setOnClickListener {
            if (!Validator.isOnline(requireContext())) {
                val dialogFragment = CustomDialog("15")
                dialogFragment.show(childFragmentManager, "")
            } else {
                btnAddLocation.isEnabled = false
                showDialog()
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showDialog() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent because the AlertDialog supplies the container once setView is
        // called.
        val mDialogView = inflater.inflate(R.layout.dialog_add_location, null)

        // The builder is null when the fragment has no context, so no dialog appears, but the
        // listeners below are still attached to the detached view.
        val builder = context?.let {
            AlertDialog.Builder(it, R.style.RoundCornersDialog).setView(mDialogView).setTitle("")
        }
        btnAddLocation.isEnabled = true
        val mAlertDialog = builder?.show()
        // Reads both fields, hides the keyboard and sends the add request with two fixed "0.0"
        // strings. It then closes the dialog at once, and the observer below handles the result.
        mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).setOnClickListener {
            val locationName = mDialogView.findViewById<EditText>(R.id.locationName).text.toString()
            val addressName = mDialogView.findViewById<EditText>(R.id.addressName).text.toString()
            hideKeyboard(it)
            val dialogFragment = CustomDialog("12")
            dialogFragment.show(childFragmentManager, "")
            myLocationViewModel.addLocation(locationName, addressName, "0.0", "0.0")
            // Observed from the first submit on, for the fragment's whole life, so each result is
            // handled once and an earlier result is not delivered again on the next add.
            if (!myLocationViewModel.liveDataAddLocation.hasObservers()) myLocationViewModel.liveDataAddLocation.observe(this, Observer {
                when (it.status) {
                    Status.SUCCESS -> {
                        // A reload is requested only when the result's success flag is true, so a
                        // failed add leaves the list unchanged.
                        if (it.data?.success!!) {
                            myLocationViewModel.getLocations()
                        }

                    }
                    Status.ERROR -> {
                        val dialogFragment = CustomDialog("15")
                        dialogFragment.show(childFragmentManager, "")
                    }
                }
            })
            mAlertDialog?.dismiss()
        }

        // One watcher serves both fields and re-checks both on every change. For example, "Ho" and
        // "Main" enable the submit button, while "H" and "Main" disable it and restore its
        // inactive style. Until the first edit, the button keeps the state defined in the layout.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (mDialogView.findViewById<EditText>(R.id.locationName).text.length < 2 || mDialogView.findViewById<EditText>(R.id.addressName).text.length < 2) {
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).isEnabled = false
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).setBackgroundResource(R.drawable.button_round)
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).isEnabled = true
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).setBackgroundResource(R.drawable.round_corners_active)
                    mDialogView.findViewById<TextView>(R.id.btnAddNewLocation).setTextColor(Color.WHITE)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        }

        mDialogView.findViewById<EditText>(R.id.locationName).addTextChangedListener(watcher)
        mDialogView.findViewById<EditText>(R.id.addressName).addTextChangedListener(watcher)
    }

    private fun initAdapter(locations: List<Locations>) {

        listOfLocations = locations

        // A new adapter and layout manager are created on every call rather than updating the
        // existing adapter, so each refresh resets the list.
        adapter = MyLocationAdapter(locations, requireContext(), this)
        rv_locations.layoutManager = LinearLayoutManager(context)
        rv_locations.adapter = adapter

        // An empty result hides the RecyclerView and shows the empty-location view instead.
        if (listOfLocations.isEmpty()) {
            rv_locations.visibility = View.GONE
            empty_location.visibility = View.VISIBLE
        } else {
            rv_locations.visibility = View.VISIBLE
            empty_location.visibility = View.GONE
        }
    }

    override fun onDeleteClick(position: Int) {
        // The position must fall inside listOfLocations, which is the list the adapter was built
        // from, and the id is sent to the view model as a string.
        val location = listOfLocations[position]
        val dialogFragment = CustomDialog("13")
        dialogFragment.show(childFragmentManager, "")
        myLocationViewModel.removeLocation(location.locationId.toString())
        // Like the add flow, observed once for the fragment, so each removal is handled once.
        if (!myLocationViewModel.liveDataRemoveLocation.hasObservers()) myLocationViewModel.liveDataRemoveLocation.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let {
                        myLocationViewModel.getLocations()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the add button when the screen comes back into view, and shows the action bar
        // if the host activity has one.
        btnAddLocation.isEnabled = true
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }

    /**
     * Tapping a location does nothing.
     */
    override fun onLocationClick(location: Locations) {
    }
}
