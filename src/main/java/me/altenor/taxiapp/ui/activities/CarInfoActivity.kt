/*
 * Shows one rental car taken from the launching intent, lets the user choose a date range and
 * sends a reservation request for it. onCreate fills the views and wires the listeners, and the
 * reserve button starts disabled. onDialogClickListener receives the chosen range, enables the
 * button, prices the stay and stores the dates in two forms. A button tap sends the ISO dates
 * through apiRepository inside lifecycleScope. Every handled outcome of that request returns the
 * screen to its unpicked state.
 */
package me.altenor.taxiapp.ui.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.afollestad.viewpagerdots.DotsIndicator
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.launch
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.CarImage
import me.altenor.taxiapp.model.RentCarItem
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.adapters.CarViewPager
import me.altenor.taxiapp.ui.dialog.CalendarDialog
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.util.AppConstants
import me.altenor.taxiapp.util.OnButtonClick
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject
import timber.log.Timber

class CarInfoActivity : AppCompatActivity(), OnButtonClick {
    /**
     * Set once in onCreate from the intent extra, and read by every later handler.
     */
    private lateinit var rentCarItem: RentCarItem
    private val images = ArrayList<CarImage>()
    internal val apiRepository: ApiRepository by inject()
    /**
     * A single instance is shown for each request and is dismissed as soon as the call returns.
     */
    internal val loadingDialog = LoadingDialog()

    private val prefsCache: PrefsCache by inject()
    /**
     * Raw range strings from the last pick, handed back to CalendarDialog when it is reopened.
     * They are set to null whenever the screen resets.
     */
    var currentDateFrom :String?=null
    var currentDateTo :String?=null
    /**
     * ISO yyyy-MM-dd copies of the picked range, sent with the request. They stay empty until the
     * first pick, while the button is still disabled.
     */
    private var dateFrom = ""
    private var dateTo = ""
    private val carViewPager by lazy { findViewById<ViewPager>(R.id.carViewPager) }
    private val dots by lazy { findViewById<DotsIndicator>(R.id.dots) }
    private val carInfoName by lazy { findViewById<TextView>(R.id.carInfoName) }
    private val rentaCarPrice by lazy { findViewById<TextView>(R.id.rentaCarPrice) }
    private val infoSeatNumber by lazy { findViewById<TextView>(R.id.infoSeatNumber) }
    private val infoDorsNumber by lazy { findViewById<TextView>(R.id.infoDorsNumber) }
    private val infoTrunk by lazy { findViewById<TextView>(R.id.infoTrunk) }
    private val infoWallet by lazy { findViewById<TextView>(R.id.infoWallet) }
    private val carInfoTitle by lazy { findViewById<TextView>(R.id.carInfoTitle) }
    private val carSubtitle by lazy { findViewById<TextView>(R.id.carSubtitle) }
    private val btnResrve by lazy { findViewById<TextView>(R.id.btnResrve) }
    private val calendarId by lazy { findViewById<TextView>(R.id.calendarId) }
    private val checTermsOfUse by lazy { findViewById<View>(R.id.checTermsOfUse) }
    private val backLayout by lazy { findViewById<View>(R.id.backLayout) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_info)
        // The activity can't start without a RentCarItem under CAR_INFO; a missing extra throws.
        rentCarItem = this.intent.getParcelableExtra(AppConstants.CAR_INFO)!!
        images.addAll(rentCarItem.images)

        carViewPager.adapter = CarViewPager(this, images)
        // The dots are attached only when there are at least two images to page through.
        if (images.size > 1) {
            dots.setDotTint(Color.WHITE)
            dots.attachViewPager(carViewPager)
        }

        carInfoName.text = rentCarItem.name
        rentaCarPrice.text = "${rentCarItem.cost}€"

        // Keeps the text before the first space, so "5 seats" shows "5". A value with no space is
        // shown whole.
        val seatNumber = rentCarItem.seats.substringBefore(" ")
        val trunk = rentCarItem.trunk.substringBefore(" ")
        val dors = rentCarItem.doors.substringBefore(" ")

        infoSeatNumber.text = seatNumber
        infoDorsNumber.text = dors
        infoTrunk.text = trunk
        infoWallet.text ="${rentCarItem.cost}€"
        infoWallet.setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
        carInfoTitle.text = rentCarItem.title
        carSubtitle.text = rentCarItem.description

        // Only onDialogClickListener enables the button, so no request can be sent before a range
        // has been picked.
        btnResrve.isEnabled = false
        btnResrve.setBackgroundResource(R.drawable.button_round)
        btnResrve.setTextColor(resources.getColor(R.color.colorPrimary))
        infoWallet.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary))
        btnResrve.setOnClickListener {
            // The button is disabled at once so that repeated taps can't start a second request
            // while one is in flight.
            btnResrve.isEnabled = false
            loadingDialog.show(supportFragmentManager, "")
            val id = rentCarItem.id.toString()
            lifecycleScope.launch {
                val result =apiRepository.requestRentaCar(id,dateFrom,dateTo)
                loadingDialog.dismiss()
                when (result.status) {
                    ApiResult.Status.SUCCESS -> {
                        // result.data must be there on success; a null throws here.
                        if (result.data!!.success){
                            showInfoPopup()
                        }
                        // When success is false and error is false, the screen is reset and the
                        // failure dialog is shown. When error is true, nothing further happens and
                        // the button stays disabled.
                        if (result.data!!.success){
                            return@launch
                        }else{
                            if(!result.data!!.error){
                                loadingDialog.dismiss()
                                calendarId.text =resources.getString(R.string.pick_date)
                                rentaCarPrice.text = "${rentCarItem.cost}€"
                                btnResrve.isEnabled = false
                                btnResrve.setBackgroundResource(R.drawable.button_round)
                                btnResrve.setTextColor(resources.getColor(R.color.colorPrimary))
                                currentDateFrom=null
                                currentDateTo=null

                                val rentaError = CustomDialog("17")
                                rentaError.show(supportFragmentManager,"")
                            }
                        }

                    }
                    ApiResult.Status.ERROR, ApiResult.Status.ERROR_BODY -> {
                        // This runnable re-enables the button three seconds later. It overrides
                        // the disable applied a few lines below, even though the dates have by
                        // then been cleared.
                        Handler().postDelayed({
                            loadingDialog.dismiss()
                            btnResrve.isEnabled = true
                        }, 3000)

                        calendarId.text =resources.getString(R.string.pick_date)
                        rentaCarPrice.text = "${rentCarItem.cost}€"
                        btnResrve.isEnabled = false
                        btnResrve.setBackgroundResource(R.drawable.button_round)
                        btnResrve.setTextColor(resources.getColor(R.color.colorPrimary))
                        currentDateFrom=null
                        currentDateTo=null

                        val rentaError = CustomDialog("15")
                        rentaError.show(supportFragmentManager,"")
                    }
                        else -> {
                    }
                    }
            }
        }
        calendarId.setOnClickListener {
            // The previous range is passed in so the dialog opens with the last pick. Both values
            // are null after a reset.
            val calendar=CalendarDialog(currentDateFrom,currentDateTo)
            calendar.show(supportFragmentManager, "")
}
        checTermsOfUse.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW,  Uri.parse("https://api.taxi-operator.example/docs/rentacartermsandconditions.pdf"))
            startActivity(browserIntent)
        }
        backLayout.setOnClickListener {
            finish()
        }
    }

    private fun printResult(msg: String) {

        Timber.e("RESULT %s",msg)
    }

    /**
     * Shows the confirmation dialog and then resets the screen: it restores the date prompt and
     * the base price, disables the button and clears currentDateFrom and currentDateTo. dateFrom
     * and dateTo are left unchanged.
     */
    internal fun showInfoPopup(){
        var customDialog = CustomDialog("5")
        customDialog.show(supportFragmentManager,"")
        calendarId.text =resources.getString(R.string.pick_date)
        rentaCarPrice.text = "${rentCarItem.cost}€"
        btnResrve.isEnabled = false
        btnResrve.setBackgroundResource(R.drawable.button_round)
        btnResrve.setTextColor(resources.getColor(R.color.colorPrimary))
        currentDateTo=null
        currentDateFrom=null

    }


    override fun onResume() {
        super.onResume()

    }

    /**
     * This is the OnButtonClick callback. The map must hold "start" and "end" strings in the
     * pattern "d MMM yyyy". A missing key becomes the text "null", and any value that doesn't
     * match the pattern makes LocalDate.parse throw.
     */
    override fun onDialogClickListener(filter_data: HashMap<String, String>) {
        val Fromdate = filter_data["start"]
        val Todate = filter_data["end"]

        btnResrve.isEnabled = true
        btnResrve.setBackgroundResource(R.drawable.round_corners_active)
        btnResrve.setTextColor(Color.WHITE)


        // formatter produces the short label shown on the calendar button, and format parses the
        // incoming strings.
        val formatter = DateTimeFormatter.ofPattern("E, d MMM")
        val format = DateTimeFormatter.ofPattern("d MMM yyyy")
        val date = LocalDate.parse(Fromdate.toString(), format)
        val date2 = LocalDate.parse(Todate.toString(), format)
        calendarId.text=date.format(formatter)+" - "+date2.format(formatter)
        // Both the start and the end day are charged
        val diff :Long= ChronoUnit.DAYS.between(date,date2)+1
        // A range from the 3rd to the 5th of one month gives 2 + 1 = 3 days, so at a cost of 40
        // the screen shows 120€.
        val cost = diff.toInt()*rentCarItem.cost
        rentaCarPrice.text = "$cost€"
        val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // The raw strings are kept so the dialog can be reopened with them, while the ISO forms
        // below are what the request sends.
        currentDateFrom= Fromdate.toString()
        currentDateTo= Todate.toString()
        dateFrom  = date.format(dateFormat)
        dateTo  = date2.format(dateFormat)


    }
}
