/*
 * Shows the user's past taxi rides in a list and lets them rate a ride from one to five. Once the
 * activity is created, it checks connectivity, asks HistoryViewModel for the history and observes
 * two LiveData streams. History results rebuild the RecyclerView through initAdapter, while rating
 * results only surface failures. Tapping a row reaches onDeleteClick, which opens a rating dialog;
 * the chosen score is kept in the shared rate field, and the confirm button sends it with the
 * ride's id from historyList and then shows a success dialog. historyList must be filled by
 * initAdapter before any row tap, since showDialog indexes it by position.
 */
package me.altenor.taxiapp.ui.history

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.model.HistoryResponse
import me.altenor.taxiapp.model.Locations
import me.altenor.taxiapp.model.TaxiHistoryResponse
import me.altenor.taxiapp.ui.adapters.TaxiHistoryAdapter
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.ui.myLocation.RecyclerViewClickListener
import me.altenor.taxiapp.util.PrefsCache

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the adapter's click listener, so row taps from TaxiHistoryAdapter come back into this
 * fragment.
 */
class HistoryFragment : Fragment(),
    RecyclerViewClickListener {

    private val prefsCache by inject<PrefsCache>()
    internal val historyViewModel by viewModel<HistoryViewModel>()
    /**
     * Holds the list last passed to initAdapter and starts empty; the rating confirm button reads
     * the ride id from it by adapter position.
     */
    internal var historyList: List<HistoryResponse> = emptyList()
    lateinit var adapter: TaxiHistoryAdapter
    /**
     * Score picked in the rating dialog, 1 to 5, with 0 meaning none picked. It is not reset when
     * a new dialog opens; the confirm button starts disabled and is enabled only after a star
     * click sets this again.
     */
    var rate = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is detached; the window is used to give the status bar
        // a white background with dark icons.
        val window = activity!!.window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(requireContext(),R.color.white)
        }
        // Without a connection the request is not made and a CustomDialog is shown instead, but
        // the observers below are still registered.
        if(Validator.isOnline(requireContext()))
        historyViewModel.getTaxiHistory()
        else{
            CustomDialog("15").show(childFragmentManager,"")
        }
        // Observing with viewLifecycleOwner ties the subscription to the view, so callbacks stop
        // when the view is destroyed and a recreated view does not stack duplicate observers.
        historyViewModel.historyLiveData.observe(viewLifecycleOwner, object : Observer<ApiResult<TaxiHistoryResponse?>> {
            override fun onChanged(result: ApiResult<TaxiHistoryResponse?>?) {
                // result may be null; a null status or any status other than the three handled
                // falls through the when without action.
                when(result?.status){
                    ApiResult.Status.SUCCESS -> {
                        // The response wraps the ride list in its own data field; a null body
                        // skips the update and leaves the previous list on screen.
                        result?.data?.let { data->
                            initAdapter(data.data)
                        }

                    }
                    ApiResult.Status.ERROR_BODY -> CustomDialog("15").show(childFragmentManager,"")
                    ApiResult.Status.ERROR -> CustomDialog("15").show(childFragmentManager,"")
                }
            }
        })

        // Only failures of the rating call are acted on; a success changes nothing here because
        // showDialog opens the success dialog as soon as the request is sent.
        historyViewModel.rateLiveData.observe(viewLifecycleOwner, object : Observer<ApiResult<ApiResponse>> {
            override fun onChanged(result: ApiResult<ApiResponse>?) {
                when(result?.status){
                    ApiResult.Status.SUCCESS -> {
                        result?.data?.let {
                        }

                    }
                    ApiResult.Status.ERROR_BODY -> CustomDialog("15").show(childFragmentManager,"")
                    ApiResult.Status.ERROR -> CustomDialog("15").show(childFragmentManager,"")
                }
            }
        })
    }

    /**
     * Replaces the stored list and builds a fresh TaxiHistoryAdapter on each call rather than
     * updating the old one, then switches between the RecyclerView and the empty-state layout.
     * context!! and requireView throw if the fragment is detached or its view is gone. Example: an
     * empty list hides rv_history and shows noItemLayout, while a list of three rides shows
     * rv_history and hides noItemLayout.
     */
    internal fun initAdapter(history: List<HistoryResponse>) {
        historyList = history
        adapter = TaxiHistoryAdapter(historyList, context!!, this)
        requireView().findViewById<RecyclerView>(R.id.rv_history)
            .setLayoutManager(LinearLayoutManager(getContext()))

        requireView().findViewById<RecyclerView>(R.id.rv_history).adapter =
            if (getContext() != null) adapter else null
        if(history.size==0){
            requireView().findViewById<RecyclerView>(R.id.rv_history).setVisibility(View.GONE)

            val layout = requireView().findViewById<LinearLayout>(R.id.noItemLayout)
            layout.setVisibility(View.VISIBLE)
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_history).setVisibility(View.VISIBLE)
           val layout = requireView().findViewById<LinearLayout>(R.id.noItemLayout)
                layout.setVisibility(View.GONE)
        }

    }


    /**
     * Builds the rating dialog for the ride at position in historyList. Each star has an ellipse
     * behind it; clicking a star marks it, dims the rest, records its score in rate and enables
     * the confirm button, which starts disabled with the inactive style.
     */
    private fun showDialog(position:Int) {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.rate_service, null)
        val dialogBuilder = context?.let {
            AlertDialog.Builder(it, R.style.RoundCornersDialog).setView(dialogView).setTitle("")
        }
        val elipseOne = dialogView.findViewById<ImageView>(R.id.elipseOne)
        val elipseTwo = dialogView.findViewById<ImageView>(R.id.elipseTwo)
        val elipseThree = dialogView.findViewById<ImageView>(R.id.elipseThree)
        val elipseFour = dialogView.findViewById<ImageView>(R.id.elipseFour)
        val elipseFive = dialogView.findViewById<ImageView>(R.id.elipseFive)
        val rateOne = dialogView.findViewById<ImageView>(R.id.rate_one)
        val rateTwo = dialogView.findViewById<ImageView>(R.id.rate_two)
        val rateThree = dialogView.findViewById<ImageView>(R.id.rate_three)
        val rateFour = dialogView.findViewById<ImageView>(R.id.rate_four)
        val rateFive = dialogView.findViewById<ImageView>(R.id.rate_five)
        // show() returns the dialog so the confirm button can dismiss it later; if context is null
        // no builder exists and dialog stays null.
        val dialog = dialogBuilder?.show()
        dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = false
        dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.button_round)
        dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(resources.getColor(R.color.colorPrimary))
        // All stars start at half opacity so none looks selected.
        rateOne.setAlpha(0.5f)
        rateTwo.setAlpha(0.5f)
        rateThree.setAlpha(0.5f)
        rateFour.setAlpha(0.5f)
        rateFive.setAlpha(0.5f)
        // Each star listener passes its own ellipse and star first, because showHideView and
        // setAlpha treat the first argument as the selected one and the other four as unselected
        // in any order.
        rateOne.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showHideView(elipseOne, elipseTwo, elipseThree, elipseFour, elipseFive)
                setAlpha(rateOne, rateTwo, rateThree, rateFour, rateFive)
                rate = 1
                dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = true
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.round_corners_active)
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(Color.WHITE)
            }

        })
        rateTwo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showHideView(elipseTwo, elipseOne, elipseThree, elipseFour, elipseFive)
                setAlpha(rateTwo, rateOne, rateThree, rateFour, rateFive)
                rate = 2
                dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = true
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.round_corners_active)
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(Color.WHITE)
            }
        })
        rateThree.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            showHideView(elipseThree, elipseOne, elipseTwo, elipseFour, elipseFive)
                setAlpha(rateThree, rateOne, rateTwo, rateFour, rateFive)
                rate = 3
                dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = true
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.round_corners_active)
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(Color.WHITE)
            }
        })
        rateFour.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showHideView(elipseFour, elipseOne, elipseTwo, elipseThree, elipseFive)
                setAlpha(rateFour, rateTwo, rateThree, rateOne, rateFive)
                rate = 4
                dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = true
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.round_corners_active)
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(Color.WHITE)
            }
        })
        rateFive.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showHideView(elipseFive, elipseFour, elipseOne, elipseTwo, elipseThree)
                setAlpha(rateFive, rateFour, rateThree, rateTwo, rateOne)
                rate = 5
                dialogView.findViewById<Button>(R.id.btnRateTaxi).isEnabled = true
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setBackgroundResource(R.drawable.round_corners_active)
                dialogView.findViewById<Button>(R.id.btnRateTaxi).setTextColor(Color.WHITE)
            }
        })
        // Sending needs both a connection and a picked score: offline shows CustomDialog, and rate
        // 0 does nothing. Example: after star four is clicked, rate is 4, so rateTaxi gets the
        // ride id and "4" as strings, the rating dialog closes and the success dialog opens
        // without waiting for the server reply.
        dialogView.findViewById<Button>(R.id.btnRateTaxi).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
              if(Validator.isOnline(requireContext())){
                  if(rate>0){
                      historyViewModel.rateTaxi(historyList[position].id.toString(),rate.toString())
                      dialog?.dismiss()
                      dialog()
                  }
              }else{
                  CustomDialog("15").show(childFragmentManager,"")

              }
            }
        })
    }

  /**
   * Shows only the first ellipse and hides the other four with INVISIBLE rather than GONE, so they
   * keep their space and the row does not shift. It also applies the same full-versus-half opacity
   * that setAlpha gives the stars.
   */
  internal fun showHideView(imageOne:ImageView,
  imageTwo:ImageView, imageThree:ImageView, imageFour:ImageView,
  imageFive:ImageView){
      imageOne.visibility=View.VISIBLE
      imageTwo.visibility=View.INVISIBLE
      imageThree.visibility=View.INVISIBLE
      imageFour.visibility=View.INVISIBLE
      imageFive.visibility=View.INVISIBLE
      imageOne.setAlpha(1f)
      imageTwo.setAlpha(0.5f)
      imageThree.setAlpha(0.5f)
      imageFour.setAlpha(0.5f)
      imageFive.setAlpha(0.5f)

  }

  /**
   * Marks the first star as selected at full opacity and the other four at half; the order of the
   * other four does not matter.
   */
  internal fun setAlpha(imageOne:ImageView,
                           imageTwo:ImageView, imageThree:ImageView, imageFour:ImageView,
                           imageFive:ImageView){
        imageOne.setAlpha(1f)
        imageTwo.setAlpha(0.5f)
        imageThree.setAlpha(0.5f)
        imageFour.setAlpha(0.5f)
        imageFive.setAlpha(0.5f)
  }

    /**
     * Row taps reported through this callback open the rating dialog for that row's ride.
     */
    override fun onDeleteClick(position: Int) {
      showDialog(position)
    }



    override fun onLocationClick(location: Locations) {

    }


    /**
     * Re-shows the support action bar on every resume; the safe cast and safe calls make this a
     * no-op if the host is not an AppCompatActivity or has no support action bar.
     */
    override fun onResume() {
        super.onResume()

        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }
    /**
     * Full-screen confirmation shown right after a rating is sent. The image is removed from the
     * layout, the message is hidden but keeps its space, and the title shows the rate_success
     * string. Its OK button only dismisses the dialog.
     */
    internal fun dialog(){
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_cancel_taxi, null)
        val dialogBuilder = context?.let {
            AlertDialog.Builder(it, R.style.FullScreenDialogStyle).setView(dialogView).setTitle("")
        }
        val dialog = dialogBuilder?.show()
        val dialogImage = dialogView.findViewById<ImageView>(R.id.dialog_image)
        val titleTxt = dialogView.findViewById<TextView>(R.id.dialog_title)
        val messageTxt = dialogView.findViewById<TextView>(R.id.dialog_text)
        dialogView.findViewById<TextView>(R.id.btn_dialog_ok).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog?.dismiss()
            }
        })
        dialogImage.visibility = View.GONE
        titleTxt.setText(getString(R.string.rate_success))
        messageTxt.visibility = View.INVISIBLE
    }
    private fun changeNavigationIcon() {
        Log.e("D","ulazi valjda")
        activity?.actionBar?.setHomeButtonEnabled(true)
        activity?.actionBar?.setDisplayShowCustomEnabled(true)
        activity?.actionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_camera); // set a custom icon for the default home button

    }
}
