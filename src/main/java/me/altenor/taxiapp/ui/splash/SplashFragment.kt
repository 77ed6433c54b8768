/*
 * Runs the splash screen: it applies the stored language first, then either tries an automatic
 * login or waits for the user to pick a language. If a saved social id, or a saved email and
 * password, exists and isChecked is set, it asks the shared LoginViewModel to log in and observes
 * loginLiveData: success with a true flag opens MainActivity, while a false flag or an error
 * status goes to the login screen. A language tap stores a code, sets langSelected and restarts
 * SplashActivity after 900 ms so the new locale takes effect. Navigation to login waits for
 * langSelected, so a first run stays on the language picker.
 */
package me.altenor.taxiapp.ui.splash

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.LoginResponse
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.login.LoginViewModel
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject
import java.util.Locale

class SplashFragment : Fragment() {

    companion object {
        fun newInstance() = SplashFragment()
    }

    private lateinit var viewModel: SplashViewModel
    private val prefsCache: PrefsCache by inject()
    private val apiRepository: ApiRepository by inject()
    private val loginViewModel: LoginViewModel by inject()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)

        val window = activity!!.window
        // Light status-bar icons exist only from API 23, so dark icons on a white bar are set only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }

        // Applied before any other work so that strings loaded later use the stored language.
        setSelectedLang()

        val font = ResourcesCompat.getFont(
            requireContext(),
            R.font.poppins_bold
        )

        // After a restart from the picker, langSelected is true, so the picker is hidden and the
        // plain splash image is shown.
        if(prefsCache.langSelected){
            requireView().findViewById<LinearLayout>(R.id.langLayout).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.splashImg).visibility = View.VISIBLE
        }

        // Social login takes priority over email and password, and both need isChecked; otherwise
        // goToLogin does nothing until a language has been chosen.
        if (prefsCache.socialId.isNotBlank() && prefsCache.isChecked)
            socialLogin()
        else if (prefsCache.userEmail.isNotBlank() && prefsCache.userPassword.isNotBlank() && prefsCache.isChecked) {
            loginViewModel.loginUser(
                prefsCache.userEmail,
                prefsCache.userPassword,
                true
            )
        } else {
            goToLogin()
        }
        // Each language button disables all three buttons so a second tap cannot schedule another
        // restart during the delay, then bolds its own label.
        requireView().findViewById<FrameLayout>(R.id.engTxt).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.mneTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.rusTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.engTxt).isEnabled = false
            requireView().findViewById<TextView>(R.id.english).typeface = font
            // Handler() binds to the main looper, so switchToLanguage runs on the UI thread after
            // 900 ms.
            Handler().postDelayed({
                switchToLanguage("en")
            },900)
            // The code is written at once, before the delayed switch runs, so the restarted splash
            // reads it; the codes 1, 2 and 3 match the mapping in setSelectedLang.
            prefsCache.lang = "2"
            requireView().findViewById<LinearLayout>(R.id.mneTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.rusTxt).isEnabled = false
        }


        requireView().findViewById<LinearLayout>(R.id.mneTxt).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.mneTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.rusTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.engTxt).isEnabled = false
            requireView().findViewById<TextView>(R.id.crnogorski).typeface = font
            Handler().postDelayed({
                switchToLanguage("sr")
            },900)

            prefsCache.lang = "1"

        }

        requireView().findViewById<FrameLayout>(R.id.rusTxt).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.mneTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.rusTxt).isEnabled = false
            requireView().findViewById<FrameLayout>(R.id.engTxt).isEnabled = false
            requireView().findViewById<TextView>(R.id.ruski).typeface = font
            Handler().postDelayed({
                switchToLanguage("ru")
            }, 900)

            prefsCache.lang = "3"
        }

        // Observed with viewLifecycleOwner, so results stop arriving once this view is destroyed;
        // any status other than the three handled here is ignored.
        loginViewModel.loginLiveData.observe(viewLifecycleOwner, Observer<ApiResult<LoginResponse>> {
            when (it.status) {
                ApiResult.Status.SUCCESS -> {
                    // SUCCESS assumes data is present; a null body would throw here.
                    if (it.data!!.success) {
                        goToMainScreen()
                    } else {
                        goToLogin()
                    }
                }
                ApiResult.Status.ERROR_BODY -> goToLogin()

                ApiResult.Status.ERROR -> goToLogin()

                else -> {
                }
            }

        })
    }

    private fun setSelectedLang() {
        // Any other stored value, including an unset one, falls back to English.
        val lang = when (prefsCache.lang) {
            "1" -> "sr"
            "3" -> "ru"
            else -> "en"
        }
        setLangLocale(lang)
    }

    private fun socialLogin() {
        loginViewModel.socialLoginRequest(prefsCache.socialId)
    }

    private fun switchToLanguage(lang: String) {
        // Set before the restart so the new splash skips the picker and goToLogin is allowed to
        // navigate.
        prefsCache.langSelected = true
        setLangLocale(lang)
        activity?.finish()
        activity?.startActivity(Intent(getActivity(), SplashActivity::class.java))
        // A zero transition hides the finish-and-restart, so the switch shows no activity
        // animation.
        activity?.overridePendingTransition(0, 0)
    }

    private fun setLangLocale(lang: String) {

        //Change locale settings in the app.
        val dm = resources.displayMetrics
        val conf = resources.configuration
        // This changes the resources' configuration object in place, and updateConfiguration then
        // applies it to later resource lookups.
        conf.setLocale(Locale(lang))
        resources.updateConfiguration(conf, dm)
    }


    private fun goToMainScreen() {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        // SINGLE_TOP reuses a MainActivity already on top, and finishing the splash removes it
        // from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        activity?.finish()
    }

    private fun goToLogin() {
        // Before a language is chosen, the splash stays put so the picker remains visible.
        if(prefsCache.langSelected)
            findNavController().navigate(R.id.splashToLogin)
    }

}
