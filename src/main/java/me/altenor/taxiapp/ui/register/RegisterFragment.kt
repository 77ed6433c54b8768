/*
 * Runs a sign-up form that keeps its create-account button disabled until every field has text and
 * the terms checkbox is ticked, then checks the inputs one at a time and sends a registration
 * request through RegisterViewModel. Text watchers and the checkbox listener each call isFilled
 * and restyle the button to match the result. On submit, the first failing check shows one inline
 * error and stops. When all checks pass and the device is online, a loading dialog appears, the
 * credentials go into PrefsCache, and registerUser is called. Observers on registerLiveData and
 * loginLiveData then show dialogs, show inline errors or navigate.
 */
package me.altenor.taxiapp.ui.register

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.material.textfield.TextInputEditText

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.RegisterResponse
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.login.LoginViewModel
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class RegisterFragment : Fragment() {
    /**
     * Supplies registerUser and registerLiveData. Its result decides between the success dialog,
     * an inline error and a generic dialog.
     */
    private val viewModel by viewModel<RegisterViewModel>()
    /**
     * Only its loginLiveData is observed here. A successful result leads to loginFragment, and
     * either error status pops back.
     */
    private val loginViewModel by viewModel<LoginViewModel>()
    /**
     * Receives the entered credentials before the request is sent. Its lang value is passed as the
     * last argument to registerUser.
     */
    private val prefsCache: PrefsCache by inject()

    companion object {
        fun newInstance() = RegisterFragment()
    }

    /**
     * While true, the next tap on iconEyeReg reveals the password and shows the eye drawable.
     * While false, the next tap masks the password again and shows eye_inactive.
     */
    private var isEyeActive = true
    /**
     * Does the same job as isEyeActive, but for passwordRepeatReg and iconEyeRepeatRegist.
     */
    private var isEyeActiveSecond = true
    /**
     * A single instance is shown on each valid submit. Both LiveData observers dismiss it: the
     * register observer after a 3000 ms delay, the login observer at once.
     */
    private val loadingDialog = LoadingDialog()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. All views are looked up later through requireView.
        return inflater.inflate(R.layout.register_fragment, container, false)
    }

    /**
     * All wiring happens here, after the view exists, because every listener reaches its widgets
     * through requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The button starts disabled. Only an isFilled check fired by a text change or a checkbox
        // click can enable it.
        requireView().findViewById<TextView>(R.id.createAccountBtn).isEnabled = false
        setTextWatchers()

        // Opens the terms document with an ACTION_VIEW intent. startActivity throws
        // ActivityNotFoundException if no installed app can handle the URI.
        requireView().findViewById<TextView>(R.id.termsOfUse).setOnClickListener {
            val url = "https://docs.example/uploads/Uslovi.pdf"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }


        // The name field has its own watcher instead of the shared one. Editing the name hides
        // only nameError and leaves the other inline errors as they are, while still re-evaluating
        // the button.
        requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).addTextChangedListener(
            object : TextWatcher{
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    requireView().findViewById<TextView>(R.id.nameError).visibility = View.GONE
                    if (isFilled()) {
                        requireView().findViewById<TextView>(R.id.createAccountBtn).isEnabled = true
                        requireView().findViewById<TextView>(R.id.createAccountBtn)
                            .setBackgroundResource(R.drawable.round_corners_active)
                        requireView().findViewById<TextView>(R.id.createAccountBtn)
                            .setTextColor(Color.WHITE)
                    } else {
                        requireView().findViewById<TextView>(R.id.createAccountBtn)
                            .isEnabled = false
                        requireView().findViewById<TextView>(R.id.createAccountBtn)
                            .setBackgroundResource(R.drawable.button_round)
                        requireView().findViewById<TextView>(R.id.createAccountBtn)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                    }
                }
            }
        )


        // Switching between HideReturnsTransformationMethod and PasswordTransformationMethod shows
        // or masks the characters without changing the text.
        requireView().findViewById<ImageView>(R.id.iconEyeReg).setOnClickListener {
            if (isEyeActive) {
                requireView().findViewById<EditText>(R.id.passwordReg).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                requireView().findViewById<ImageView>(R.id.iconEyeReg)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye))
                isEyeActive = false
            } else {
                requireView().findViewById<EditText>(R.id.passwordReg).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                requireView().findViewById<ImageView>(R.id.iconEyeReg)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))
                isEyeActive = true
            }
        }

        requireView().findViewById<ImageView>(R.id.iconEyeRepeatRegist).setOnClickListener {
            if (isEyeActiveSecond) {
                requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                requireView().findViewById<ImageView>(R.id.iconEyeRepeatRegist)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye))
                isEyeActiveSecond = false
            } else {
                requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                requireView().findViewById<ImageView>(R.id.iconEyeRepeatRegist)
                    .setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))
                isEyeActiveSecond = true
            }
        }

        // The checkbox is part of isFilled, so ticking or unticking it re-runs the same button
        // logic the text watchers use. It also colours the checkbox label and the terms link to
        // match the tick state.
        requireView().findViewById<CheckBox>(R.id.checkboxRegister).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.checkboxRegister).isChecked) {
                requireView().findViewById<CheckBox>(R.id.checkboxRegister)
                    .setTextColor(resources.getColor(R.color.colorAccent))
                requireView().findViewById<TextView>(R.id.termsOfUse)
                    .setTextColor(resources.getColor(R.color.colorAccent))
            } else {
                requireView().findViewById<CheckBox>(R.id.checkboxRegister)
                    .setTextColor(resources.getColor(R.color.lightgray))
                requireView().findViewById<TextView>(R.id.termsOfUse)
                    .setTextColor(resources.getColor(R.color.lightgray))
            }
            if (isFilled()) {
                requireView().findViewById<TextView>(R.id.createAccountBtn).isEnabled = true
                requireView().findViewById<TextView>(R.id.createAccountBtn)
                    .setBackgroundResource(R.drawable.round_corners_active)
                requireView().findViewById<TextView>(R.id.createAccountBtn)
                    .setTextColor(Color.WHITE)
            } else {
                requireView().findViewById<TextView>(R.id.createAccountBtn).isEnabled = false
                requireView().findViewById<TextView>(R.id.createAccountBtn)
                    .setBackgroundResource(R.drawable.button_round)
                requireView().findViewById<TextView>(R.id.createAccountBtn)
                    .setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }

        // The checks run in a fixed order: name, phone, email, password length, repeat length,
        // then match. Only the first failure shows an error. Errors are not cleared here; the text
        // watchers clear them on the next edit.
        requireView().findViewById<TextView>(R.id.createAccountBtn).setOnClickListener {
            // A name is rejected only when both isValidName and Validator.isNameValid reject it.
            // For example, "Ana Maric" passes isValidName and is never flagged.
            if (!isValidName(requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).text.toString()) && !Validator.isNameValid(
                    requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).text.toString()
                )
            ) {
                requireView().findViewById<TextView>(R.id.nameError).visibility = View.VISIBLE
            } else if (!Validator.isPhoneNumberValid(requireView().findViewById<EditText>(R.id.phoneNumberReg).text.toString())) {
                requireView().findViewById<TextView>(R.id.phoneError).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.phoneError).text =
                    getString(R.string.phone_not_valid)
            } else if (!Validator.isEmailValid(requireView().findViewById<EditText>(R.id.emailReg).text.toString())) {
                requireView().findViewById<TextView>(R.id.emailError).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.emailError).text =
                    resources.getString(R.string.email_bad)
            } else if (!Validator.isLongEnough(requireView().findViewById<EditText>(R.id.passwordReg).text.toString())) {
                requireView().findViewById<TextView>(R.id.passOneError).text =
                    getString(R.string.lbl_password_short)
                requireView().findViewById<TextView>(R.id.passOneError).visibility =
                    View.VISIBLE
            } else if (!Validator.isLongEnough(requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg).text.toString())) {
                requireView().findViewById<TextView>(R.id.passTwoError).text =
                    getString(R.string.lbl_password_short)
                requireView().findViewById<TextView>(R.id.passTwoError).visibility =
                    View.VISIBLE
            } else if (!Validator.arePasswordEquals(requireView().findViewById<EditText>(R.id.passwordReg).text.toString(), requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg).text.toString())) {
                requireView().findViewById<TextView>(R.id.passOneError).text =
                    getString(R.string.password_dont_match)
                requireView().findViewById<TextView>(R.id.passTwoError).text =
                    getString(R.string.password_dont_match)
                requireView().findViewById<TextView>(R.id.passTwoError).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.passOneError).visibility =
                    View.VISIBLE
            } else {
                // When the device is offline, CustomDialog("15") is shown and nothing is saved or
                // sent.
                if (Validator.isOnline(requireContext())) {
                    loadingDialog.show(childFragmentManager, "")
                    // The credentials are stored before the server has answered, so they stay in
                    // PrefsCache even if registration fails. The two empty strings fill the third
                    // and fourth parameters.
                    prefsCache.setCredentials(requireView().findViewById<EditText>(R.id.emailReg).text.toString(),
                        requireView().findViewById<EditText>(R.id.passwordReg).text.toString(),"","",
                        requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).text.toString(),
                        requireView().findViewById<EditText>(R.id.phoneNumberReg).text.toString())
                    viewModel.registerUser(
                        requireView().findViewById<EditText>(R.id.emailReg).text.toString(),
                        requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).text.toString(),
                        requireView().findViewById<EditText>(R.id.phoneNumberReg).text.toString(),
                        requireView().findViewById<EditText>(R.id.passwordReg).text.toString(),
                        prefsCache.lang )
                } else
                    CustomDialog("15").show(childFragmentManager, "")
            }
        }

        // Every register result, whatever its status, schedules the loading dialog to close 3000
        // ms later. The dialog therefore stays up for three seconds after the answer arrives.
        viewModel.registerLiveData.observe(viewLifecycleOwner) {
            Handler().postDelayed({
                loadingDialog.dismiss()
            }, 3000)
            when (it.status) {
                ApiResult.Status.SUCCESS -> {
                    // The !! throws if a SUCCESS result carries null data. A response whose
                    // success flag is false goes to handleError instead of the dialog.
                    if (it.data!!.success)
                        showDialog()
                    else
                        handleError(it)
                }
                // Both error statuses show the same CustomDialog("15") and set no inline error.
                ApiResult.Status.ERROR_BODY -> {
                    CustomDialog("15").show(childFragmentManager, "")
                }
                ApiResult.Status.ERROR -> {
                    CustomDialog("15").show(childFragmentManager, "")
                }
            }
        }
        // Tapping the back area pops the navigation stack, the same as the login error paths
        // below.
        requireView().findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener {
            findNavController().navigateUp()
        }

        // This observer dismisses the loading dialog at once, unlike the register observer. A
        // SUCCESS whose success flag is false changes nothing, and the user stays on this screen.
        loginViewModel.loginLiveData.observe(viewLifecycleOwner) {
            loadingDialog.dismiss()
            when (it.status) {
                ApiResult.Status.SUCCESS -> {
                    if (it.data!!.success)
                        goToMainScreen()
                }
                ApiResult.Status.ERROR_BODY -> {
                    findNavController().navigateUp()
                }
                ApiResult.Status.ERROR -> {
                    findNavController().navigateUp()
                }
            }
        }
    }

    /**
     * Navigates to the loginFragment destination without arguments.
     */
    private fun goToMainScreen() {
            findNavController().navigate(R.id.loginFragment, null)
    }

    /**
     * Shows CustomDialog("11") after a successful registration. The screen itself stays in place.
     */
    private fun showDialog() {
        CustomDialog("11").show(childFragmentManager, "")
    }

    /**
     * Builds one watcher instance and attaches it to each field except the name field. Any edit in
     * those fields both re-evaluates the button and clears the visible errors.
     */
    private fun setTextWatchers() {
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The button state is updated before the error check, so the return further down never
            // skips it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isFilled()) {
                    requireView().findViewById<TextView>(R.id.createAccountBtn).isEnabled = true
                    requireView().findViewById<TextView>(R.id.createAccountBtn)
                        .setBackgroundResource(R.drawable.round_corners_active)
                    requireView().findViewById<TextView>(R.id.createAccountBtn)
                        .setTextColor(Color.WHITE)
                } else {
                    requireView().findViewById<TextView>(R.id.createAccountBtn)
                        .isEnabled = false
                    requireView().findViewById<TextView>(R.id.createAccountBtn)
                        .setBackgroundResource(R.drawable.button_round)
                    requireView().findViewById<TextView>(R.id.createAccountBtn)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                }
                // Once any error is shown, the next edit hides all of them
                if (checkVisibility(requireView().findViewById<TextView>(R.id.nameError))
                        .not() && checkVisibility(requireView().findViewById<TextView>(R.id.phoneError))
                        .not() && checkVisibility(requireView().findViewById<TextView>(R.id.emailError))
                        .not() && checkVisibility(requireView().findViewById<TextView>(R.id.passOneError))
                        .not() && checkVisibility(requireView().findViewById<TextView>(R.id.passTwoError))
                        .not())
                    // When no error is visible, the method leaves early and skips the five
                    // visibility writes.
                    return
                requireView().findViewById<TextView>(R.id.nameError).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.phoneError).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.emailError).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.passOneError).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.passTwoError).visibility = View.GONE
            }
        }
        // The same watcher object is shared, so its callbacks cannot tell which field changed.
        // They always re-read every field through isFilled.
        requireView().findViewById<EditText>(R.id.phoneNumberReg).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.emailReg).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.phoneNumberReg).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.passwordReg).addTextChangedListener(watcher)
        requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg)
            .addTextChangedListener(watcher)
    }

    /**
     * Returns true only for VISIBLE. Both INVISIBLE and GONE count as hidden.
     */
    fun checkVisibility(text: TextView) =
        text.visibility == View.VISIBLE

    /**
     * The name is trimmed, newlines become spaces, and the result is split on single spaces. More
     * than one piece passes. For example, "Ana Maric" gives 2 pieces and passes, " Ana " gives 1
     * piece and fails, and "Ana  Maric" with a double space gives 3 pieces and passes.
     */
    private fun isValidName(name: String): Boolean {
        return name.trim().replace("\n", " ").split(" ").size > 1
    }

    /**
     * Copies the field texts into a six-slot array for Validator.areAllFilled. The checkbox state
     * counts only when every slot is filled, so an unticked box always makes the result false.
     */
    private fun isFilled(): Boolean {
        val elements = Array<String>(6) { "" }
        elements[0] = requireView().findViewById<TextInputEditText>(R.id.nameSurnameReg).text.toString()
        elements[1] = requireView().findViewById<EditText>(R.id.phoneNumberReg).text.toString()
        elements[2] = requireView().findViewById<EditText>(R.id.emailReg).text.toString()
        elements[3] = requireView().findViewById<EditText>(R.id.phoneNumberReg).text.toString()
        elements[4] = requireView().findViewById<EditText>(R.id.passwordReg).text.toString()
        elements[5] = requireView().findViewById<TextInputEditText>(R.id.passwordRepeatReg).text.toString()
        return if (Validator.areAllFilled(elements)) {
            requireView().findViewById<CheckBox>(R.id.checkboxRegister).isChecked
        } else
            false
    }

    /**
     * Logs the server's error string and handles only "email exists", which it shows as an
     * email_existing message under the email field. Any other error string, or null data, is only
     * logged and nothing appears on screen.
     */
    internal fun handleError(it: ApiResult<RegisterResponse>) {
        Timber.e("There is error %s", it.data?.error)
        when (it.data?.error) {
            "email exists" -> {
                requireView().findViewById<TextView>(R.id.emailError).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.emailError).text =
                    getString(R.string.email_existing)
            }
        }
    }
}
