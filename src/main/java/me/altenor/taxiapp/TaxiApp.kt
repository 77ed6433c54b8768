/*
 * Sets up the application once per process: initialises Joda time data, creates the shared
 * PrefsCache, starts Koin with every listed module, then picks a default language if none is
 * selected. The cache sits in the companion object so activities such as SplashActivity can reach
 * it without injection; it is assigned here so it exists before they run. setLang writes only the
 * language code and leaves langSelected alone.
 */
package me.altenor.taxiapp

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager

import me.altenor.taxiapp.api.userSourceModule
import me.altenor.taxiapp.api.networkModule
import me.altenor.taxiapp.repository.apiRepositoryModule
import me.altenor.taxiapp.ui.tariffViewModel
import me.altenor.taxiapp.ui.history.historyViewModelModule
import me.altenor.taxiapp.ui.impressions.impressionsViewModelModule
import me.altenor.taxiapp.ui.info.infoViewModelModule
import me.altenor.taxiapp.ui.login.loginViewModelModule
import me.altenor.taxiapp.ui.myLocation.locationViewModelModule
import me.altenor.taxiapp.ui.pricing.pricingViewModel
import me.altenor.taxiapp.ui.profile.profileViewModelModule
import me.altenor.taxiapp.ui.register.registerViewModelModule
import me.altenor.taxiapp.ui.rentaCar.rentCarViewModelModule
import me.altenor.taxiapp.ui.taxi.orderTaxiViewModel
import me.altenor.taxiapp.util.PrefsCache
import me.altenor.taxiapp.util.prefModule

import net.danlew.android.joda.JodaTimeAndroid

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module

import timber.log.Timber

class TaxiApp : Application() {

    /**
     * Declares no definitions; Koin loads it with the others.
     */
    private val appModule = module {

    }

    companion object{
        /**
         * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var prefsCache : PrefsCache
    }

    override fun onCreate() {
        super.onCreate()
        JodaTimeAndroid.init(this)
        prefsCache = PrefsCache(applicationContext)

        startKoin {
            androidLogger()
            androidContext(this@TaxiApp)
            modules(
                listOf(
                    appModule,
                    networkModule,
                    prefModule,
                    apiRepositoryModule,
                    userSourceModule,
                    loginViewModelModule,
                    registerViewModelModule,
                    rentCarViewModelModule,
                    pricingViewModel,
                    impressionsViewModelModule,
                    profileViewModelModule,
                    locationViewModelModule,
                    historyViewModelModule,
                    orderTaxiViewModel,
                    tariffViewModel,
                    infoViewModelModule
                )
            )
        }

        // While langSelected stays false, every launch recomputes the default code.
        if (!prefsCache.langSelected){
            setLang()
        }
    }

    // Picks the default language code from the network country
    private fun setLang(){
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (tm?.networkCountryIso == null) return;

        Timber.v(tm.networkCountryIso)

        val res = tm.networkCountryIso

        // Comparison ignores case; for example "RS" gives "1", "RU" gives "3", and "DE" falls
        // through to "2".
        if (res.equals("sr",true) || res.equals("rs",true) || res.equals("ba",true) ||
            res.equals("me",true) || res.equals("hr",true)){
            prefsCache.lang = "1"
        } else if (res.equals("ru",true)){
            prefsCache.lang = "3"
        } else {
            prefsCache.lang = "2"
        }
    }


}
