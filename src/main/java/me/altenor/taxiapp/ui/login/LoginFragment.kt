/*
 * Runs the login screen. It inflates the layout, plays entrance animations, keeps the login button
 * disabled until both fields pass validation, and sends email/password logins through the view
 * model, whose loginLiveData result either opens the main screen or shows errors. Google and
 * Facebook sign-in start from click listeners, and their results come back through
 * onActivityResult or the Facebook callback before account data goes to the view model. prefsCache
 * holds the language, the remember-me flag and the stored social id, and one loadingDialog is
 * shown before each request and dismissed when a result or failure arrives. onActivityCreated must
 * run before onActivityResult, because it assigns the lateinit callbackManager and signInClient.
 */
package me.altenor.taxiapp.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.util.Locale
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.LoginResponse
import me.altenor.taxiapp.ui.activities.ForgottenPasswordEmailActivity
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.login.Validator.Companion.isEmailValid
import me.altenor.taxiapp.ui.login.Validator.Companion.isLongEnough
import me.altenor.taxiapp.ui.login.Validator.Companion.isOnline
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LoginFragment : Fragment() {
    private val viewModel: LoginViewModel by viewModel()
    /**
     * Assigned in loadFacebookLogin; onActivityResult reads it unconditionally, so a result
     * arriving before onActivityCreated would throw.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Assigned in loadGoogleLogin and read by the Google button's click listener to build the
     * sign-in intent.
     */
    private lateinit var signInClient: GoogleSignInClient
    val prefsCache by inject<PrefsCache>()
    /**
     * True while the password is masked (eye_inactive icon); each eye click flips it and swaps the
     * transformation method.
     */
    private var isEyeActive = true
    /**
     * One dialog instance is shared by every request path: it is shown before the password, Google
     * and Facebook requests, and dismissed by the observer, handleError and the failure callbacks.
     */
    private val loadingDialog = LoadingDialog()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The activity!! assertion throws if the fragment is no longer attached.
        val window: Window = activity?.window!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decor: View = window.decorView
            // statusBarColor exists only from API 21, which is why both calls sit behind the
            // Lollipop check.
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }

        // Load the animation like this
        val slideUp: Animation = AnimationUtils.loadAnimation(context, R.anim.top_to_bottom)
        val bottomToTop: Animation = AnimationUtils.loadAnimation(context, R.anim.bottom_to_top)
        val fadeIn: Animation = AnimationUtils.loadAnimation(context, R.anim.fade)

        /*Change green background, logo and etc in real time */
        view!!.findViewById<RelativeLayout>(R.id.greenLayout).startAnimation(slideUp)
        view!!.findViewById<ImageView>(R.id.logo).startAnimation(bottomToTop)
        view!!.findViewById<ScrollView>(R.id.scroll).startAnimation(fadeIn)
        // After one second the placeholder layout is swapped for the real login content; the null
        // check skips the swap when the view is gone or temLayout is absent from the inflated layout.
        Handler().postDelayed({
            if (view?.findViewById<RelativeLayout>(R.id.temLayout)!=null){
                view!!.findViewById<RelativeLayout>(R.id.temLayout).visibility = View.GONE
                view!!.findViewById<ScrollView>(R.id.scroll).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.greenLayout).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.mainLayout).visibility = View.VISIBLE
            }

        }, 1000)

        /*Reset login button to its disabled state*/
        view!!.findViewById<TextView>(R.id.loginSuccessBtn).isEnabled = false
        // This styling matches the watcher's invalid branch, so the button looks and acts disabled
        // until the first valid edit.
        view!!.findViewById<TextView>(R.id.loginSuccessBtn).setBackgroundResource(R.drawable.button_round)
        view!!.findViewById<TextView>(R.id.loginSuccessBtn).setTextColor(resources.getColor(R.color.colorPrimary))

        setTextWatchers()
        // Either loader can fire a social login request at once when a cached session and a stored
        // socialId exist, so the view model may be busy before the user taps anything.
        loadGoogleLogin()
        loadFacebookLogin()

        val savedAppLanguage = prefsCache.lang
        // "1" maps to Serbian and "3" to Russian, and any other stored value falls back to
        // English.
        val lang = when (savedAppLanguage) {
            "1" -> "sr"
            "3" -> "ru"
            else -> "en"
        }

        // Text already set on inflated views is not reloaded. Only strings looked up afterwards,
        // such as those in handleError, follow the new locale.
        setLangLocale(lang)


        view!!.findViewById<TextView>(R.id.btnRegister).setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_registerFragment)

        }


        // The flag is forced to true on every creation. The checkbox listener changes it only when
        // the box is toggled, so an untouched box leaves it true.
        prefsCache.isChecked = true
        view!!.findViewById<TextView>(R.id.loginSuccessBtn).setOnClickListener {
            if (isOnline(requireContext())) {
                // This repeats the watcher's check, so a click that arrives while the fields are
                // invalid sends no request.
                if (validationSuccessful()) {
                    loadingDialog.show(childFragmentManager, "")
                    // The remember-me state goes with the credentials; prefsCache.isChecked is
                    // tracked separately by the checkbox listener.
                    viewModel.loginUser(
                        view!!.findViewById<EditText>(R.id.etEmailLogin).text.toString(),
                        view!!.findViewById<EditText>(R.id.etPasswordLogin).text.toString(),
                        view!!.findViewById<CheckBox>(R.id.rememberMeCheckbox).isChecked
                    )
                }
            } else {
                // The same dialog, with argument "15", is used for the offline case here and for
                // the request failures below.
                CustomDialog("15").show(
                    childFragmentManager,
                    ""
                )
            }
        }

        // The observer is bound to viewLifecycleOwner, so results are delivered only while the
        // view exists and stop when it is destroyed.
        viewModel.loginLiveData
            .observe(viewLifecycleOwner, Observer<ApiResult<LoginResponse>> { result ->
                loadingDialog.dismiss()
                // A SUCCESS status can still carry success == false, which goes to handleError.
                // ERROR_BODY and ERROR both show the generic dialog without touching the fields.
                when (result!!.status) {
                    ApiResult.Status.SUCCESS -> if (result.data!!.success) {
                        goToMainScreen()

                    } else {
                        handleError(result)
                    }
                    ApiResult.Status.ERROR_BODY -> CustomDialog("15").show(
                        childFragmentManager,
                        ""
                    )
                    ApiResult.Status.ERROR -> CustomDialog("15").show(
                        childFragmentManager,
                        ""
                    )
                }

            })

        // The color gives visual feedback, and the flag in prefsCache mirrors the box for later
        // reads.
        view!!.findViewById<CheckBox>(R.id.rememberMeCheckbox).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                prefsCache.isChecked = true
                view!!.findViewById<CheckBox>(R.id.rememberMeCheckbox).setTextColor(resources.getColor(R.color.colorAccent))
            } else {
                prefsCache.isChecked = false
                view!!.findViewById<CheckBox>(R.id.rememberMeCheckbox).setTextColor(resources.getColor(R.color.lightgray))
            }
        }

        /*Set on click listener which will set visible password if password is hidden or vice versa*/
        view!!.findViewById<ImageView>(R.id.iconEyeLogin).setOnClickListener {
            // Example: with the field masked (true), a tap shows plain text, sets the eye icon and
            // stores false; the next tap masks it again.
            if (isEyeActive) {
                view!!.findViewById<EditText>(R.id.etPasswordLogin).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()

                view!!.findViewById<ImageView>(R.id.iconEyeLogin)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye))

                isEyeActive = false
            } else {
                view!!.findViewById<EditText>(R.id.etPasswordLogin).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                view!!.findViewById<ImageView>(R.id.iconEyeLogin)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))
                isEyeActive = true
            }
        }

        /*On Click Listener for forgot password*/
        view!!.findViewById<TextView>(R.id.btnForgottenPass).setOnClickListener {
            startActivity(Intent(context, ForgottenPasswordEmailActivity::class.java))
        }

        /*On Click Listener for Facebook Login*/
        view!!.findViewById<ImageView>(R.id.fbLoginLayout).setOnClickListener {
            if (isOnline(requireContext())) {
                // The tap is forwarded to the SDK LoginButton, so the outcome arrives in the
                // callback registered in loadFacebookLogin.
                view!!.findViewById<LoginButton>(R.id.facebookLoginButton).callOnClick()
            } else {
                CustomDialog("15").show(
                    childFragmentManager,
                    ""
                )
            }
        }

        /*On Click Listener for Google Login*/
        view!!.findViewById<ImageView>(R.id.googleLoginLayout).setOnClickListener {
            if (isOnline(requireContext())) {
                val signInIntent = signInClient.signInIntent
                // The result returns to onActivityResult, which matches it by RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN)
            } else {
                CustomDialog("15").show(
                    childFragmentManager,
                    ""
                )
            }
        }
    }

    /**
     * When the server reports an error, stored credentials and both social sessions are cleared
     * first, and the error text is then mapped to a field message or a dialog. An unknown error
     * text is shown as an email error, and a null error shows nothing beyond dismissing the
     * dialog.
     */
    private fun handleError(result: ApiResult<LoginResponse>) {
        Timber.e("There is error %s", result.data?.error)

        loadingDialog.dismiss()
        if (result.data?.error != null) {
            logoutUser()
            when (result.data!!.error) {
                "no user with this email" -> {
                    view!!.findViewById<TextView>(R.id.emailErrorLogin).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.emailErrorLogin).text = getString(R.string.invalid_email)
                }

                "no user with this ID" -> CustomDialog("16").show(
                    childFragmentManager, ""
                )
                "wrong password" -> {
                    view!!.findViewById<TextView>(R.id.passErrorLogin).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.passErrorLogin).text = getString(R.string.invalid_password)
                }
                else -> {
                    view!!.findViewById<TextView>(R.id.emailErrorLogin).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.emailErrorLogin).text = getString(R.string.invalid_email)
                }
            }
        }
    }

    /*Google login method (google login and register)*/
    private fun loadGoogleLogin() {
        // Profile and email are requested so the account passed to getGoogleData carries them.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestProfile()
            .requestEmail()
            .build()
        signInClient = GoogleSignIn.getClient(requireContext(), gso)
        // A silent re-login happens only when Google still has a cached account and a socialId is
        // stored; a blank socialId skips it.
        if (GoogleSignIn.getLastSignedInAccount(requireContext()) != null && !prefsCache.socialId.isBlank()) {
            viewModel.socialLoginRequest(prefsCache.socialId)
        }
    }

    /*Facebook login method (facebook login and register)*/
    private fun loadFacebookLogin() {
        // The manager must exist before registerCallback below and before any onActivityResult
        // call forwards to it.
        callbackManager = CallbackManager.Factory.create()
        view!!.findViewById<LoginButton>(R.id.facebookLoginButton)
            .setPermissions(listOf("email", "public_profile"))
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        // Binding the button to this fragment routes the Facebook activity result back to this
        // fragment's onActivityResult.
        view!!.findViewById<LoginButton>(R.id.facebookLoginButton).setFragment(this)


        val accessToken = AccessToken.getCurrentAccessToken()
        // A present but expired token counts as not logged in, so neither branch below runs.
        val isLoggedIn = accessToken != null && !accessToken.isExpired
        // If user has already loged in through facebook and is saved in preferences
        if (isLoggedIn && !prefsCache.socialId.isBlank()) {
            Timber.d("Facebook Logged in")
            viewModel.socialLoginRequest(prefsCache.socialId)
        }
        // Check if user has already loged in through facebook and he is not saved in preferences (register or login case)
        if (isLoggedIn && prefsCache.socialId.isBlank()) {
            Timber.d("Facebook Logged in")
            facebookLoginRequest(accessToken)
        }

        // Callback registration
        view!!.findViewById<LoginButton>(R.id.facebookLoginButton).registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // A successful login reuses the same path as an already-active token, through
                // facebookLoginRequest.
                override fun onSuccess(loginResult: LoginResult) {
                    Timber.d("Facebook Login Success")
                    facebookLoginRequest(loginResult.accessToken)
                }

                // Cancel and error both dismiss any pending loading dialog and show the generic
                // dialog.
                override fun onCancel() {
                    Timber.e("Facebook Login Canceled")
                    loadingDialog.dismiss()
                    CustomDialog("15").show(
                        childFragmentManager,
                        ""
                    )
                }

                override fun onError(exception: FacebookException) {
                    Timber.e("Facebook Login Exception")
                    Timber.e(exception)
                    loadingDialog.dismiss()
                    CustomDialog("15").show(
                        childFragmentManager,
                        ""
                    )
                }
            })
    }

    private fun facebookLoginRequest(accessToken: AccessToken?) {
        // The loading dialog is shown before the view-model call, so the call's result path is
        // expected to dismiss it.
        loadingDialog.show(childFragmentManager, "")
        viewModel.getFacebookData(accessToken)
    }

    /*Login went successfully, go to MainActivity*/
    private fun goToMainScreen() {
        // Finishing the host activity after navigating keeps Back from returning to the login
        // screen.
        findNavController().navigate(R.id.mainActivity)
        activity?.finish()
    }

    private fun setTextWatchers() {
        // One watcher serves both fields and rechecks both texts on each change, so editing either
        // field can enable or disable the button.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any keystroke hides the server error messages that handleError may have shown.
                view!!.findViewById<TextView>(R.id.emailErrorLogin).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.passErrorLogin).visibility = View.GONE
                if (isEmailValid(view!!.findViewById<EditText>(R.id.etEmailLogin).text.toString()) && isLongEnough(view!!.findViewById<EditText>(R.id.etPasswordLogin).text.toString())
                ) {
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).isEnabled = true
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).setBackgroundResource(R.drawable.round_corners_active)
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).setTextColor(Color.WHITE)
                } else {
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).isEnabled = false
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).setBackgroundResource(R.drawable.button_round)
                    view!!.findViewById<TextView>(R.id.loginSuccessBtn).setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        view!!.findViewById<EditText>(R.id.etEmailLogin).addTextChangedListener(textWatcher)
        view!!.findViewById<EditText>(R.id.etPasswordLogin).addTextChangedListener(textWatcher)
    }

    /* Validation success is when you reach specified criteria */
    private fun validationSuccessful(): Boolean {
        // The same two checks as the watcher, read from the current field text at click time.
        return isEmailValid(view!!.findViewById<EditText>(R.id.etEmailLogin).text.toString()) && isLongEnough(view!!.findViewById<EditText>(R.id.etPasswordLogin).text.toString())
    }

    private fun setLangLocale(lang: String) {
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        // Example: lang "sr" produces Locale("sr"), which is applied to this fragment's resources.
        conf.setLocale(Locale(lang))
        res.updateConfiguration(conf, dm)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Facebook gets every result first. Only results whose code equals RC_SIGN_IN are treated
        // as Google sign-in results.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        Timber.e("Facebook Login Callback Manager")
        if (requestCode == RC_SIGN_IN) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    } //It is being called after Google Sign

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException on a failed or cancelled sign-in, so the loading
            // dialog is shown only once an account is obtained.
            val account = completedTask.getResult(ApiException::class.java)
            loadingDialog.show(childFragmentManager, "")
            viewModel.getGoogleData(account!!)
        } catch (e: ApiException) {
            Timber.w("signInResult:failed code=%s", e.statusCode)
            e.printStackTrace()
            loadingDialog.dismiss()
            CustomDialog("15").show(
                childFragmentManager,
                ""
            )
        }
    }

    private fun logoutUser() {
        // Stored credentials, the Facebook session and its button permissions, and the Google
        // session are all cleared, so cached sessions do not trigger another silent login.
        prefsCache.resetCredentials()
        LoginManager.getInstance().logOut()
        view!!.findViewById<LoginButton>(R.id.facebookLoginButton).clearPermissions()
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestEmail()
            .build()
        // A separate client with email-only options is built here, and signOut is called on it.
        val googleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        googleSignInClient.signOut()
    }

    companion object {
        /**
         * The request code links the Google intent started in the click listener to the check in
         * onActivityResult.
         */
        private const val RC_SIGN_IN = 1001
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
