/*
 * Hosts the app's drawer screens and tracks an active taxi drive that is kept in preferences. On
 * create it applies the stored language code to the resources and builds the toolbar and drawer.
 * It asks for a phone number when the stored one is too short, copies ride data from notification
 * extras into preferences, and can jump to a drawer screen named by an intent extra. A drive is
 * shown by startTaxiDrive, once at creation and again on each TaxiDriveEvent from the event bus
 * while the activity is started; this opens the TaxiDialog sheet and runs a progress count-down
 * whose end clears the stored drive. A preferences observer shows a dialog when the cancellation
 * flag becomes true, and the language buttons swap the locale and store the chosen code.
 */
package me.altenor.taxiapp

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.notifications.TaxiDriveEvent
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.dialog.CancelRideDialog
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.TaxiCallDialog
import me.altenor.taxiapp.ui.dialog.TaxiDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.ui.main.MainFragment
import me.altenor.taxiapp.ui.taxi.OrderTaxiViewModel
import me.altenor.taxiapp.ui.taxi.TaxiDriveListener
import me.altenor.taxiapp.util.PrefsCache
import me.ibrahimsn.library.LiveSharedPreferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Passes itself to each TaxiDialog it builds as the TaxiDriveListener, so onTimeEnd and
 * onCancelDrive serve both the sheet and the count-down's own end.
 */
class MainActivity : AppCompatActivity(), TaxiDriveListener {
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navView: NavigationView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var closeBtn: ImageView
    /**
     * Holds the throttled fab click subscription made in setListeners.
     */
    private val disposable = CompositeDisposable()
    /**
     * Stays null until a drive has been shown, so fab clicks before then do nothing.
     */
    private var taxiDriveDialog: TaxiDialog? = null
    /**
     * Kept so a newer count-down or onDestroy can stop this one. Android's cancel() also fires
     * onAnimationEnd, so listeners are removed first; otherwise stopping it would call onTimeEnd
     * and clear the stored drive.
     */
    private var driveAnimation: ObjectAnimator? = null

    /**
     * One instance is reused for every cancelled ride.
     */
    private val cancelRideDialog = CancelRideDialog()
    private val orderTaxiViewModel by viewModel<OrderTaxiViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale must be set before setContentView, so the inflated layout resolves its
        // strings in the stored language.
        val selectedLang = prefsCache.lang
        languageSetup(selectedLang)

        setContentView(R.layout.activity_main)

        // Runs after setContentView because it looks up the language TextViews in the inflated
        // layout.
        setSelectedLang(selectedLang)
        setupToolbar()

        // A stored phone shorter than five characters, such as an empty value of length 0, opens
        // the blocking phone dialog.
        if (prefsCache.userPhone.length < 5)
            initPhoneNumberDialog()
        // Must run before startTaxiDrive, so ride data carried by a notification is already in
        // preferences when that method reads them.
        checkForNotification()

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        // A transparent scrim keeps the content undimmed while the drawer is open.
        drawerLayout.setScrimColor(resources.getColor(android.R.color.transparent))
        val userName = navView.getHeaderView(0).findViewById<TextView>(R.id.userName)
        // closeBtn must be assigned here, before setListeners attaches its click handler.
        closeBtn = navView.getHeaderView(0).findViewById(R.id.closeDrawerBtn)
        userName.text = prefsCache.userName

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration
            .Builder(
                setOf(
                    R.id.nav_taxi, R.id.nav_renta,
                    R.id.nav_location, R.id.nav_location,
                    R.id.nav_history, R.id.nav_profile, R.id.nav_profile,
                    R.id.nav_prices, R.id.nav_impressions,
                    R.id.nav_impressions, R.id.nav_logOut, R.id.nav_info
                )
            )
            .setDrawerLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // Needs drawerLayout and closeBtn, which are lateinit and assigned above.
        setListeners()
        navView.setupWithNavController(navController)
        // Subscribes to the messaging topic again on each creation of the activity.
        FirebaseMessaging.getInstance().subscribeToTopic("alerts")

        // Keep the soft keyboard hidden when the screen opens
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val profileLayout =
            navView.getHeaderView(0).findViewById<ConstraintLayout>(R.id.profileContainer)
        // Tapping the header opens the profile destination and closes the drawer.
        profileLayout.setOnClickListener {
            navController.navigate(R.id.nav_profile)
            drawerLayout.closeDrawers()
        }
        // The extra is an index into the drawer menu. It is passed to getItem before the when, so
        // it must be within the menu's size. Index 0, or any value outside 1 to 7, checks that
        // item but stays on the start destination.
        val isScreenSelected = intent.hasExtra("selected_screen")
        if (isScreenSelected) {
            Timber.e("Selected screen: %s", navView.menu.getItem(intent.extras!!.getInt("selected_screen")))
            navView.setCheckedItem(navView.menu.getItem(intent.extras!!.getInt("selected_screen")))
            // Example: an extra of 3 checks menu item 3 and navigates to nav_history.
            when (intent.extras!!.getInt("selected_screen")) {
                1 -> {
                    navController.navigate(R.id.nav_renta)
                }
                2 -> {
                    navController.navigate(R.id.nav_location)
                }
                3 -> {
                    navController.navigate(R.id.nav_history)
                }
                4 -> {
                    navController.navigate(R.id.nav_prices)
                }
                5 -> {
                    navController.navigate(R.id.nav_impressions)
                }
                6 -> {
                    navController.navigate(R.id.nav_info)
                }
                7 -> {
                    navController.navigate(R.id.nav_logOut)
                }
            }
        }
        setupDrawer()
        setDriveObserver()
        // Called last, after the notification data, the drawer and the observer are all in place.
        startTaxiDrive()
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop, so a TaxiDriveEvent posted while
        // the activity is stopped does not reach onMessageEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /** The count-down goes with the activity; the next one starts it again from the stored ride. */
    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed first so cancelling the animator does not reach onTimeEnd and
        // clear the drive.
        driveAnimation?.run { removeAllListeners(); cancel() }
    }

    /**
     * MAIN mode runs the handler on the UI thread, so it can touch views; each event re-reads the
     * drive from preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TaxiDriveEvent) {
        startTaxiDrive()
    }

    /**
     * Observes the cancellation flag as lifecycle-bound LiveData. When the flag is true, writing
     * false back makes the LiveData emit false, so each cancellation shows its dialog only once.
     */
    private fun setDriveObserver() {
        LiveSharedPreferences(prefsCache.prefs).getBoolean(PrefsCache.TAXI_CANCELED, false)
            .observe(this, Observer { canceled ->
                if (canceled) {
                    showCanceledTaxiDialog()
                    // Reset observer value
                    prefsCache.taxiDriveCanceled = false
                }
            })
    }

    private fun showCanceledTaxiDialog() {
        // The empty tag means this dialog cannot later be found by tag.
        CustomDialog("17").show(supportFragmentManager, "")
    }

    /**
     * Needs a non-blank vehicle number and an unexpired drive. Both stored strings go through
     * toInt, which throws NumberFormatException if either is not an integer.
     */
    private fun startTaxiDrive() {
        if (prefsCache.taxiDriveNumber.isNotBlank() && orderTaxiViewModel.notExpired(prefsCache)) {
            showTaxiDriveDialog(prefsCache.taxiDriveNumber.toInt(), prefsCache.taxiDriveMinutes.toInt(), this)
        }
    }

    private fun setupDrawer() {
        // The default indicator is turned off and replaced by a custom icon. Its click toggles the
        // start drawer: it closes the drawer when visible and opens it otherwise.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ).apply {
            isDrawerIndicatorEnabled = false
            setHomeAsUpIndicator(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.navigation_drawer_ic,
                    theme
                )
            )
            setToolbarNavigationClickListener {
                if (drawerLayout.isDrawerVisible(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START)
                else
                    drawerLayout.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * On API 23 and newer, the light status bar flag draws dark icons on the white bar. Assigning
     * systemUiVisibility replaces any other flags set on the decor view.
     */
    private fun setupToolbar() {
        this.setSupportActionBar(findViewById(R.id.toolbar))
        // change the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white)
        }
    }

    /**
     * The repository receives the raw stored code, while the locale gets a mapped tag: "1" becomes
     * sr, "2" en and "3" ru. Any other value, such as an empty one, falls back to en.
     */
    private fun languageSetup(selectedLang: String) {
        this.apiRepository.updateLanguage(selectedLang)
        val lang = when (selectedLang) {
            "1" -> "sr"
            "2" -> "en"
            "3" -> "ru"
            else -> "en"
        }

        val res: Resources = resources
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.setLocale(Locale(lang))
        // This changes the activity's resources, so only views inflated afterwards pick up the new
        // locale.
        res.updateConfiguration(conf, dm)
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.termsOfUse).setOnClickListener {
            val termOfUse =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/uploads/Uslovi.pdf"))
            startActivity(termOfUse)
        }
        // Each language button stores the same code that languageSetup maps, so the next creation
        // restores that language. The button then switches the locale and highlights its own text.
        findViewById<TextView>(R.id.engTxt).setOnClickListener {
            prefsCache.lang = "2"
            switchToLanguage("en")
            this.changeTextColor(
                this.findViewById(R.id.engTxt),
                this.findViewById(R.id.mneTxt),
                this.findViewById(R.id.rusTxt)
            )
        }

        findViewById<TextView>(R.id.mneTxt).setOnClickListener {
            prefsCache.lang = "1"
            switchToLanguage("sr")
            this.changeTextColor(
                this.findViewById(R.id.mneTxt),
                this.findViewById(R.id.engTxt),
                this.findViewById(R.id.rusTxt)
            )
        }

        findViewById<TextView>(R.id.rusTxt).setOnClickListener {
            prefsCache.lang = "3"
            switchToLanguage("ru")
            this.changeTextColor(
                this.findViewById(R.id.rusTxt),
                this.findViewById(R.id.engTxt),
                this.findViewById(R.id.mneTxt)
            )
        }
        // Refreshes the name each time the drawer is opened here, since the profile screen may
        // have changed it.
        findViewById<ImageView>(R.id.drawerIcon).setOnClickListener {
            drawerLayout.openDrawer(Gravity.LEFT)
            val userNameTxt = findViewById<TextView>(R.id.userNameTxt)
            userNameTxt.text = prefsCache.userName
        }
        findViewById<ImageView>(R.id.telephone).setOnClickListener {
            TaxiCallDialog().show(supportFragmentManager, "call")

        }
        closeBtn.setOnClickListener {
            drawerLayout.closeDrawers()
        }

        // throttleFirst lets only the first click of each 750 ms window through. For example,
        // clicks at 0, 300 and 800 ms let through those at 0 and 800, so a quick double tap cannot
        // show the sheet twice.
        disposable.add(RxView.clicks(findViewById(R.id.fabLayout))
            .throttleFirst(750, TimeUnit.MILLISECONDS)
            .subscribe {
                taxiDriveDialog?.show(supportFragmentManager, "taxi")
            })
    }

    /**
     * Makes the fab visible, shows or reuses the sheet, and starts a count-down that fills the
     * small progress bar to 100. When the bar reaches 100 the drive ends.
     */
    private fun showTaxiDriveDialog(
        vehicleNumber: Int,
        minutes: Int,
        listener: TaxiDriveListener) {
        val animationView = findViewById<FrameLayout>(R.id.fabLayout)
        animationView.visibility = View.VISIBLE
        // A sheet already added, also one the system restored with the activity, is kept and not
        // shown again (TaxiDialog.show); else a new one is built, so the fab always reopens the
        // latest drive.
        taxiDriveDialog = supportFragmentManager.findFragmentByTag("taxi") as TaxiDialog?
            ?: TaxiDialog(vehicleNumber, minutes, listener)

        // When the sheet was found by tag, TaxiDialog.show is expected to leave it as it is rather
        // than add it again, as the comment above says.
        taxiDriveDialog?.show(supportFragmentManager, "taxi")
        // Progress bar for Countdown Timer.
        val progress = findViewById<ProgressBar>(R.id.smallTimeProgressBar)
        // ofInt drives the bar's "progress" property through its setter. It starts from the share
        // of the ride already elapsed, so a count-down rebuilt after a restart resumes where it
        // was.
        val animation = ObjectAnimator.ofInt(
            progress, "progress",
            orderTaxiViewModel.getProgressPercentage(prefsCache), 100
        )
        // The animator takes this value as milliseconds. For example, a start of 40 with 90000
        // left moves the bar from 40 to 100 over 90 seconds.
        animation.duration = orderTaxiViewModel.getRemainingTime(prefsCache)
        // A linear interpolator makes the bar advance evenly with time.
        animation.interpolator = LinearInterpolator()
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Reaching the end means the drive's time is up, so the stored drive is cleared.
            override fun onAnimationEnd(animation: Animator) {
                onTimeEnd()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        // One count-down runs at a time: an earlier one, e.g. a cancelled ride's, stops without
        // ending the drive.
        driveAnimation?.run { removeAllListeners(); cancel() }
        animation.start()
        // Stored only after the older animator has been stopped, so driveAnimation always refers
        // to the one that is running.
        driveAnimation = animation
    }

    /**
     * Hides the fab and clears the stored drive. The sheet is dismissed only if it is visible, so
     * a sheet that is not showing is left alone.
     */
    override fun onTimeEnd() {
        findViewById<FrameLayout>(R.id.fabLayout)?.visibility = View.GONE
        prefsCache.clearDrive()
        taxiDriveDialog?.let { if (it.isVisible) it.dismiss() }
    }

    override fun onCancelDrive() {
        // The cancel dialog is shown only when more than one second is stored; a value of 0 or 1
        // skips it, but the fab is still hidden and the drive still cleared.
        if(prefsCache.taxiDriveSeconds >  1) {
            cancelRideDialog.show(supportFragmentManager, "")
        }
        findViewById<FrameLayout>(R.id.fabLayout)?.visibility = View.GONE
        prefsCache.clearDrive()
    }

    /**
     * Builds a full-screen, non-cancelable dialog from a layout that is reused here for phone
     * input. The only way to close it is a successful server update.
     */
    private fun initPhoneNumberDialog() {
        val mInflater = LayoutInflater.from(this)
        // Inflate the dialog as custom view
        val mDialogView = mInflater.inflate(R.layout.phone_number_layout, null)
        val mBuilder = AlertDialog.Builder(this, R.style.FullScreenDialogStyle).setView(mDialogView)
            .setTitle("")
        val phoneNumber = mBuilder?.show()
        phoneNumber?.setCancelable(false)
        val dialogTextView = mDialogView.findViewById<TextView>(R.id.changeTitle)
        val inputTxt = mDialogView.findViewById<EditText>(R.id.inputName)
        val userImgIcon = mDialogView.findViewById<ImageView>(R.id.itemIcon)
        inputTxt.inputType = InputType.TYPE_CLASS_PHONE
        dialogTextView.text = getString(R.string.provide_phone)
        userImgIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_phone))

        mDialogView.findViewById<TextView>(R.id.btnChangeName).setOnClickListener {
            val updatedName = inputTxt.text.toString()
            if (Validator.isPhoneNumberValid(updatedName)) {
                // The phone is stored before the request, so the length check in onCreate passes
                // next time even if the server call fails.
                prefsCache.userPhone = updatedName
                // The coroutine is tied to the activity's lifecycle, so it stops if the activity
                // is destroyed.
                lifecycleScope.launch {
                        val resultChange = apiRepository.changePhoneNumber(updatedName)
                        when (resultChange.status) {
                            ApiResult.Status.SUCCESS -> {
                                // The dialog closes only when the response body reports success;
                                // on a false flag it stays open with no message.
                                if (resultChange.data!!.success) {
                                    phoneNumber?.dismiss()
                                }
                            }
                            // Both error statuses show the same dialog and leave the phone dialog
                            // open for another try.
                            ApiResult.Status.ERROR_BODY -> {
                                CustomDialog("15").show(supportFragmentManager, "")
                            }
                            ApiResult.Status.ERROR -> {
                                CustomDialog("15").show(supportFragmentManager, "")
                            }
                        }
                }
                // The keyboard is hidden right away, without waiting for the request to finish.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(inputTxt.windowToken, 0)
            } else {
                // An invalid number shows the error text and sends no request.
                val dataError = mDialogView.findViewById<TextView>(R.id.dataError)
                dataError.visibility = View.VISIBLE
                mDialogView.findViewById<TextView>(R.id.dataError).text =
                    resources.getString(R.string.phone_not_valid)
            }

        }
        inputTxt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each edit hides the error and enables or greys the save button, depending on whether
            // the current text is a valid phone number.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mDialogView.findViewById<TextView>(R.id.dataError).visibility = View.GONE
                if (Validator.isPhoneNumberValid(s.toString())) {
                    mDialogView.findViewById<TextView>(R.id.btnChangeName).isEnabled = true
                    mDialogView.findViewById<TextView>(R.id.btnChangeName)
                        .setBackgroundResource(R.drawable.round_corners_active)
                    mDialogView.findViewById<TextView>(R.id.btnChangeName)
                        .setTextColor(resources.getColor(R.color.white))

                } else {
                    mDialogView.findViewById<TextView>(R.id.btnChangeName).isEnabled = false
                    mDialogView.findViewById<TextView>(R.id.btnChangeName)
                        .setBackgroundResource(R.drawable.button_round)
                    mDialogView.findViewById<TextView>(R.id.btnChangeName)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }
        })
    }

    /**
     * Loads the stored image URL into the header as a circle. A failed load shows the fallback
     * drawable, and a blank value leaves the view unchanged.
     */
    private fun loadUserImg() {
        if (prefsCache.userImage.isNotBlank()) {
            Glide
                .with(this)
                .load(prefsCache.userImage)
                .error(resources.getDrawable(R.drawable.android))
                .apply(RequestOptions.circleCropTransform())
                .into(navView.getHeaderView(0).findViewById(R.id.userProfileImg))
        }
    }

    /**
     * Refreshes data that may have changed while the activity was away: notification extras, the
     * picture and the name.
     */
    override fun onResume() {
        super.onResume()
        checkForNotification()
        loadUserImg()
        val userName = navView.getHeaderView(0).findViewById<TextView>(R.id.userName)
        userName.text = prefsCache.userName


        // If the stored drive expired while the activity was paused, it is ended here even though
        // the animator's end did not fire.
        if (prefsCache.taxiDriveNumber.isNotBlank())
            if (!orderTaxiViewModel.notExpired(prefsCache))
                onTimeEnd()
    }

    private fun checkForNotification() {
        // Both extras must be present. They are read as strings, and the !! throws if either one
        // is not a String.
        val isFromNotification = intent.hasExtra("vehicle_number") && intent.hasExtra("minutes")
        if (isFromNotification) {
            Timber.e("vehicle_number %s", intent.extras?.getString("vehicle_number"))
            prefsCache.taxiDriveNumber = intent.extras?.getString("vehicle_number")!!
            prefsCache.taxiDriveMinutes = intent.extras?.getString("minutes")!!

        }
    }

    /**
     * The activity finishes only when the first drawer item is checked and MainFragment.selected
     * is 0; every other case uses the default back handling.
     */
    override fun onBackPressed() {
        if (navView.menu.getItem(0).isChecked) {
            if (MainFragment.selected == 0) {
                this.finish()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Highlights the button for the stored code. "2" and any unknown value fall to English,
     * matching the fallback in languageSetup.
     */
    private fun setSelectedLang(selectedLang: String) {
        when (selectedLang) {
            "1" -> {
                this.changeTextColor(
                    this.findViewById(R.id.mneTxt),
                    this.findViewById(R.id.engTxt),
                    this.findViewById(R.id.rusTxt)
                )
            }
            "3" -> {
                this.changeTextColor(
                    this.findViewById(R.id.rusTxt),
                    this.findViewById(R.id.engTxt),
                    this.findViewById(R.id.mneTxt)
                )
            }
            else -> {
                this.changeTextColor(
                    this.findViewById(R.id.engTxt),
                    this.findViewById(R.id.mneTxt),
                    this.findViewById(R.id.rusTxt)
                )
            }
        }
    }

    /**
     * The first view gets the primary color and the other two get the shadow color, so exactly one
     * language looks selected.
     */
    private fun changeTextColor(
        textSelected: TextView,
        firstText: TextView,
        secondText: TextView
    ) {
        textSelected.setTextColor(resources.getColor(R.color.colorPrimary))
        firstText.setTextColor(resources.getColor(R.color.text_shadow))
        secondText.setTextColor(resources.getColor(R.color.text_shadow))

    }

    /**
     * Views already on screen keep their text, because updateConfiguration does not re-inflate
     * them. The repository gets the code the caller has just stored. The dialog receives the index
     * of the checked drawer item, and the transition animation is switched off.
     */
    private fun switchToLanguage(selectedLang: String) {
        val res: Resources = resources
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.setLocale(Locale(selectedLang))
        res.updateConfiguration(conf, dm)

        apiRepository.updateLanguage(prefsCache.lang)
        CustomDialog("9", getCheckedItem(navView)).show(supportFragmentManager, "")
        overridePendingTransition(0, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    /**
     * On a top-level destination, navigateUp with this configuration opens the drawer instead of
     * going back. If the navigation controller does not handle it, the default behaviour is used.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        val userNameTxt = findViewById<TextView>(R.id.userNameTxt)
        userNameTxt.text = prefsCache.userName
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Both are resolved lazily from Koin on first access, so their use in onCreate, which comes
     * before these declarations, still works.
     */
    private val apiRepository by inject<ApiRepository>()
    private val prefsCache by inject<PrefsCache>()

    /**
     * Returns the index of the first menu item that is both checked and visible, or -1 if there is
     * none. Example: if item 2 is checked but hidden and no other item is checked, the result is
     * -1.
     */
    private fun getCheckedItem(navigationView: NavigationView): Int {
        val menu = navigationView.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.isChecked && item.isVisible) {
                return i
            }
        }
        return -1
    }
}
