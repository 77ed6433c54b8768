/*
 * Runs a taxi-order screen. The start location can be typed, filled by a map dialog, set from an
 * activity result with request code PLACE_RC, or tapped in a bottom-sheet list of saved locations,
 * and it is sent with the destination and options through OrderTaxiViewModel. onViewCreated sets
 * up views, then listeners, then (only when online) the saved-locations observer, whose result
 * fills the sheet's RecyclerView and sets the sheet's peek height. Order and delete results arrive
 * through LiveData observed once with the fragment as owner, and error statuses end in a
 * CustomDialog while the shared loading dialog is dismissed. A flip, fade and zoom chain animates
 * the location pin, and a layout listener hides the sheet while the soft keyboard is open.
 */
package me.altenor.taxiapp.ui.taxi

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.Locations
import me.altenor.taxiapp.ui.adapters.OrderTaxiMyLocationAdapter
import me.altenor.taxiapp.ui.dialog.ChooseLocationMapDialog
import me.altenor.taxiapp.ui.dialog.ChooseLocationMapFragmentListener
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.dialog.TaxiRequestedDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.ui.myLocation.MyLocationViewModel
import me.altenor.taxiapp.ui.myLocation.RecyclerViewClickListener
import me.altenor.taxiapp.util.AppConstants
import me.altenor.taxiapp.util.PrefsCache

/**
 * Acts as its own ChooseLocationMapFragmentListener, handing the map dialog the start field and
 * receiving coordinates back. It is also the RecyclerViewClickListener for the saved-locations
 * adapter, receiving row taps and delete taps.
 */
class OrderTaxiFragment : Fragment(),ChooseLocationMapFragmentListener, RecyclerViewClickListener {

    private val viewModel: OrderTaxiViewModel by viewModel()
    private val myLocationViewModel: MyLocationViewModel by viewModel()
    private val prefs: PrefsCache by inject()

    /**
     * A single instance is shared by the order flow and every error path.
     */
    private var loadingDialog: LoadingDialog = LoadingDialog()
    /**
     * Coordinates sent with each order; they stay at (0.0, 0.0) until setAddressLocation is called
     * and are not reset after an order.
     */
    private var addressLocation: LatLng = LatLng(0.0,0.0)
    /**
     * Mirrors the list given to the adapter so onDeleteClick can map a row position back to a
     * location; empty until the first successful load.
     */
    private var listOfLocations: List<Locations> = emptyList()

    /**
     * The sets below are built in setViews from these two loaded animations and two alpha
     * animations, and they must exist before the pin chain starts.
     */
    private lateinit var zoomOut: Animation
    private lateinit var zoomIn: Animation
    private lateinit var animationFadeIn: AnimationSet
    private lateinit var animationFadeOut: AnimationSet
    private lateinit var animationZoomin: AnimationSet
    private lateinit var animationZoomOut: AnimationSet
    lateinit var adapter: OrderTaxiMyLocationAdapter
    /**
     * Id of the last successful order, also cached as a string in prefs.taxiDriveID.
     */
    private var taxiId: Int = 0
    /**
     * Reused for every successful order.
     */
    private val taxiRequestedDialog: TaxiRequestedDialog = TaxiRequestedDialog()

    companion object {
        fun newInstance() = OrderTaxiFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_taxi_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val window = activity!!.window

        // light status bar icons on a white status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning systemUiVisibility replaces any other UI flags with this single flag,
            // which asks for dark status icons so they stay visible on the white bar set next;
            // both calls need API 23, hence the version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        }

        // setViews runs first because it builds the animation sets the pin chain uses. Observers
        // are attached only if the device is online at this moment, so a view created offline
        // shows no saved locations until it is recreated.
        setViews()
        setListeners(view)
        if(Validator.isOnline(requireContext())){
            setObservers()
        }
    }

    /**
     * Requests the saved locations, then observes the result on the view lifecycle. SUCCESS
     * unwraps the response's inner data list into initAdapter, both error statuses show the same
     * popup, and any other status is ignored.
     */
    private fun setObservers(){
        myLocationViewModel.getLocations()

        myLocationViewModel.liveDataLocations.observe(viewLifecycleOwner, Observer {
            when (it.status) {

                ApiResult.Status.SUCCESS -> {
                    initAdapter(it.data!!.data)

                }

                ApiResult.Status.ERROR -> {
                    showConnectionErrorPopup()
                }
                ApiResult.Status.ERROR_BODY -> {
                    showConnectionErrorPopup()
                }
                else -> {
                }
            }
        })
    }

    private fun showConnectionErrorPopup() {
        // The loading-dialog dismissal is posted 3000 ms later, so the loading dialog stays up
        // alongside the popup for three seconds.
        Handler().postDelayed({ loadingDialog.dismiss() }, 3000)
        CustomDialog("15").show(childFragmentManager, "")
    }

    private fun setListeners(view: View) {
        // A tap is accepted only with at least three characters in the start field; for example
        // "ab" has length 2 and sets the field's error instead. An offline tap shows the same
        // CustomDialog as connection errors and sends nothing.
        requireView().findViewById<TextView>(R.id.orderTaxiBtn).setOnClickListener {
            if (requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).text.toString().length > 2) {
                if (Validator.isOnline(requireContext())) {
                    orderTaxiAction()
                } else {
                    CustomDialog("15").show(childFragmentManager, "")
                }
            }else{
                requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).error = getString(R.string.enter_location)
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change, including setText calls from onLocationClick,
                // onActivityResult and the reset in orderTaxiAction, so the button state follows
                // the field.
                setOrderBtnActiveState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        requireView().findViewById<ImageView>(R.id.locationPinImg).setOnClickListener {
            pickNewLocation()
        }

        // SOFT KEYBOARD LISTENER
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val screenHeight: Int = view.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight: Int = screenHeight - (r.bottom - r.top)

            // Example: a root view 2000 px tall with a visible frame from 60 to 1300 gives 2000 -
            // 1240 = 760, which is above 500, so the sheet is hidden. With the keyboard down the
            // frame ends at 2000 and the result is 60. This runs on every layout pass of the view
            // tree.
            if (keypadHeight > 500) {
                // keyboard is opened
                view.findViewById<LinearLayout>(R.id.bottom_sheet_layout)
                    ?.visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.bottom_sheet_layout)?.visibility =
                    View.VISIBLE
            }
        }
    }

    private fun setViews() {
        // The greeting is the hello string followed directly by the cached user name. The avatar
        // loads only for a non-blank image value, circle-cropped, with a fallback drawable if
        // loading fails.
        requireView().findViewById<TextView>(R.id.placeholderName).text =
            getString(R.string.hello) + prefs.userName
        if (prefs.userImage.isNotBlank()) {
            Glide.with(this)
                .load(prefs.userImage)
                .apply(RequestOptions.circleCropTransform())
                .error(resources.getDrawable(R.drawable.android))
                .into(requireView().findViewById<ImageView>(R.id.userImg))
        }

        // Fade-in decelerates and fade-out accelerates, each over 1000 ms.
        val fadeIm: Animation = AlphaAnimation(0.0f, 1.0f)
        fadeIm.interpolator = DecelerateInterpolator()
        fadeIm.duration = 1000

        zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
        zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in)

        val fadeOut: Animation = AlphaAnimation(1.0f, 0.0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = 1000

        // Sets built with false keep each child's own interpolator; each fade set combines an
        // alpha change with one zoom resource.
        animationFadeIn = AnimationSet(false)
        animationFadeOut = AnimationSet(false)
        animationZoomin = AnimationSet(false)
        animationZoomOut = AnimationSet(false)

        animationFadeIn.addAnimation(fadeIm)
        animationFadeOut.addAnimation(fadeOut)
        animationFadeIn.addAnimation(zoomOut)
        animationFadeOut.addAnimation(zoomIn)

        // The flip animator is started on the pin before its listener is attached, and the
        // listener is still called when this run ends.
        var set = AnimatorInflater.loadAnimator(
            context,
            R.animator.flipping
        )
        set.setTarget(requireView().findViewById<ImageView>(R.id.locationPinImg))
        set.start()


        // The first flip animator starts the fade chain when it ends, unless the view is gone by
        // then. Later flips are started from the fade-out listener and do not carry this listener.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                // set the animations beginning
                view?.findViewById<ImageView>(R.id.locationPinImg)
                    ?.startAnimation(animationFadeOut)
            }

            override fun onAnimationCancel(animation: Animator?) {}
        })


        // A shared counter captured by both listeners below. Trace: fade-out starts at 1, 3, ...,
        // 19, each launching a new flip, and fade-in starts at 2, 4, ..., 20. After the fade-in
        // that reached 20 ends, 20 < 20 fails and the chain stops, giving ten fade-out/fade-in
        // pairs and eleven flips counting the first.
        var flipCount = 0

        animationFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // Each pass inflates a fresh flip animator and reassigns set, so the first
                // animator's end listener is not attached to these runs.
                set = AnimatorInflater.loadAnimator(
                    context,
                    R.animator.flipping
                )
                set.setTarget(requireView().findViewById<ImageView>(R.id.locationPinImg))
                set.start()
                flipCount++
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                if (flipCount < 20) {
                    requireView().findViewById<ImageView>(R.id.locationPinImg)
                        ?.startAnimation(animationFadeIn)
                }
            }
        })


        animationFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

                flipCount++
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                if (flipCount < 20) {
                    requireView().findViewById<ImageView>(R.id.locationPinImg)
                        ?.startAnimation(animationFadeOut)
                }
            }
        })

        // The height is in raw pixels, not dp. On displays under 1500 px tall the sheet peeks at
        // 100 dp from the start, and initAdapter sets the peek again for every screen once
        // locations load.
        if (getScreenResolution(requireContext()) < 1500) {
            val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottom_sheet_layout));
            sheetBehavior.setPeekHeight(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    resources.displayMetrics
                ).toInt(), true
            )
        }
    }

    /**
     * Returns heightPixels only.
     */
    private fun getScreenResolution(context: Context): Int {
        // Reads the metrics of the window manager's default display through the passed context.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    private fun setOrderBtnActiveState(){
        // Uses the same more-than-two-characters rule as the click check. Past it the button is
        // enabled with the active background and white text; otherwise it is disabled with the
        // plain background and green text.
        if (requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).text.toString().length > 2) {
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).isEnabled = true
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).setBackgroundResource(R.drawable.round_corners_active)
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).setTextColor(Color.WHITE)
        }else{
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).isEnabled = false
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).setBackgroundResource(R.drawable.button_round)
            requireView().findViewById<TextView>(R.id.orderTaxiBtn).setTextColor(resources.getColor(R.color.text_green))
        }
    }

    private fun orderTaxiAction() {
        // The request arguments are read before the fields are reset below. Destination
        // coordinates are always sent as 0.0, 0.0, and the start coordinates come from
        // addressLocation.
        loadingDialog.show(childFragmentManager, "")
        viewModel.orderTaxi(
            requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).text.toString(),
            requireView().findViewById<TextInputEditText>(R.id.destinationLocationTxt).text.toString(),
            addressLocation.latitude, addressLocation.longitude, 0.0, 0.0,
            requireView().findViewById<EditText>(R.id.additionalOptions).text.toString()
        )

        //RESET FIELDS
        requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).setText("")
        // Clearing the start field just above has already fired the TextWatcher, which disables
        // the order button until new text is entered.
        requireView().findViewById<TextInputEditText>(R.id.destinationLocationTxt).setText("")
        requireView().findViewById<EditText>(R.id.additionalOptions).setText("")


        // Observed from the first tap on, for the fragment's whole life, so each order's answer is
        // handled once and an earlier answer is not delivered again on the next order.
        if (!viewModel.taxiLiveData.hasObservers()) viewModel.taxiLiveData.observe(this, Observer {
            when (it.status) {
                ApiResult.Status.SUCCESS -> {
                    val response = it.data!!
                    // On success the request dialog is shown, the loading dialog is dismissed, and
                    // the returned id is kept and cached. When success is false and error is
                    // false, the loading dialog is dismissed and CustomDialog("17") is shown. When
                    // success is false and error is true, neither branch runs.
                    if (response.success) {

                        taxiRequestedDialog.show(childFragmentManager, "taxiRequested")
                        loadingDialog.dismiss()

                        taxiId = response.id
                        prefs.taxiDriveID = taxiId.toString()
                    }
                    // REQUEST FAILED
                    if (!response.success && !response.error) {
                        loadingDialog.dismiss()
                        CustomDialog("17").show(childFragmentManager, "")
                    }
                }
                ApiResult.Status.ERROR_BODY -> {
                    showConnectionErrorPopup()
                }
                ApiResult.Status.ERROR -> {
                    showConnectionErrorPopup()
                }
                else -> {
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)
        // The place picker's result carries the chosen place name in its extra; without one (e.g.
        // the picker was cancelled) the start field stays as it is.
        if (requestCode == AppConstants.PLACE_RC) {
            val result = resultIntent?.getStringExtra(AppConstants.LOCATION_NAME) ?: return
            requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).setText(result)
        }
    }

    override fun onResume() {
        super.onResume()

        // The cast throws if the host activity is not an AppCompatActivity; a host without a
        // support action bar is left unchanged.
        val appCompatActivity: AppCompatActivity?  = activity as AppCompatActivity?
        val actionBar: ActionBar? = appCompatActivity?.supportActionBar
        if (actionBar != null) {
            actionBar.show()
        }
    }


    private fun pickNewLocation() {
        // A new map dialog is created each time and given this fragment as its listener, so it can
        // reach getLocationTextView and setAddressLocation.
        val dialogFragment = ChooseLocationMapDialog()
        dialogFragment.setListener(this)
        dialogFragment.show(childFragmentManager, "MAP_DIALOG_FRAGMENT")
    }



    override fun getLocationTextView(): TextView {
        // Clears the field's error before handing it over, so an enter-location error from an
        // earlier tap disappears once the dialog takes the field.
        requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).error = null
        return requireView().findViewById<TextInputEditText>(R.id.startLocationTxt)
    }

    override fun setAddressLocation(location: LatLng?) {
        // The non-null assertion throws on a null location; a non-null value replaces the
        // coordinates the next order sends.
        addressLocation = location!!
    }

    private fun initAdapter(locations: List<Locations>) {
        // Kept alongside the new adapter so onDeleteClick positions index the same list the rows
        // show; each successful load replaces both.
        listOfLocations = locations
        adapter = OrderTaxiMyLocationAdapter(locations,requireContext(),this)
        requireView().findViewById<RecyclerView>(R.id.favoriteLocationsRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.favoriteLocationsRecyclerView).adapter = adapter
        val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottom_sheet_layout))
        // The peek is 150 dp with saved locations and 100 dp without. For example, at a density of
        // 2.0, 150 dp becomes 300 px, which is also set as the scroll area's bottom margin so its
        // content can end above the peeking sheet.
        val height = if(locations.isNotEmpty()) 150F else 100f
        val convertedHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, resources.displayMetrics).toInt()
        sheetBehavior.setPeekHeight(convertedHeight, true)
        val scrollView = requireView().findViewById<ScrollView>(R.id.scrollLayout)
        val layoutParams = scrollView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = convertedHeight
    }

    /**
     * The delete result is observed only for errors, once for the fragment from the first delete
     * on, so each error is shown once. A successful removal does not refresh the list here.
     */
    override fun onDeleteClick(position: Int) {
        // position must index listOfLocations, the list last passed to the adapter; the location
        // id is sent as a string.
        val location: Locations = listOfLocations[position]
        myLocationViewModel.removeLocation(location.locationId.toString())
        if (!myLocationViewModel.liveDataRemoveLocation.hasObservers()) myLocationViewModel.liveDataRemoveLocation.observe(this, Observer {
            when (it.status) {

                ApiResult.Status.ERROR -> {
                    showConnectionErrorPopup()
                }
                ApiResult.Status.ERROR_BODY -> {
                    showConnectionErrorPopup()
                }
                else -> {
                }
            }
        })
    }

    private fun animatedPin(context: Context, animation: Animation) {
    }

    override fun onLocationClick(location: Locations) {
        // Fills the start field with the saved address, which fires the TextWatcher, and collapses
        // the sheet; addressLocation is left as it was.
        requireView().findViewById<TextInputEditText>(R.id.startLocationTxt).setText(location.address)
        BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottom_sheet_layout)).setState(BottomSheetBehavior.STATE_COLLAPSED)
    }
}
