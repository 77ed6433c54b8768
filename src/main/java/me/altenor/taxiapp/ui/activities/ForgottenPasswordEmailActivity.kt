/*
 * Lets a user request a password reset by entering an email address. A text watcher enables and
 * restyles the submit button only while the typed address passes Validator.isEmailValid. A click
 * validates again and checks connectivity, then calls apiRepository.forgotPassword inside
 * lifecycleScope. A response with success true opens a confirmation dialog, and success false goes
 * to handleError, which reveals the error label. Any later edit hides that label again.
 */
package me.altenor.taxiapp.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject
import timber.log.Timber

class ForgottenPasswordEmailActivity : AppCompatActivity() {

    private val prefsCache by inject<PrefsCache>()
    internal val apiRepository by inject<ApiRepository>()
    /**
     * These views are looked up lazily on first access, so they can only be touched after
     * setContentView has run in onCreate.
     */
    private val goToPassword by lazy { findViewById<TextView>(R.id.goToPassword) }
    private val input_email by lazy { findViewById<EditText>(R.id.input_email) }
    private val errorEmailPass by lazy { findViewById<TextView>(R.id.errorEmailPass) }
    private val backLayout by lazy { findViewById<View>(R.id.backLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgoten_password)
        // The !! throws a NullPointerException when the theme provides no action bar, and the
        // empty catch lets the screen continue without it.
        try {
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }
        // The button stays disabled until the watcher sees a valid address.
        goToPassword.isEnabled = false

        setTextWatchers()

        goToPassword.setOnClickListener {
            if (isValidData(input_email.text.toString())) {
                if (Validator.isOnline(this)) {
                    // This coroutine is tied to the activity's lifecycle, so it is cancelled if
                    // the activity is destroyed before the request returns.
                    lifecycleScope.launch {
                        val result = apiRepository.forgotPassword(input_email.text.toString())
                        when (result.status) {
                            ApiResult.Status.SUCCESS -> {
                                // This throws if a SUCCESS result carries null data.
                                when (result.data!!.success) {
                                    true -> showDialog()
                                    else -> handleError(result)
                                }
                            }
                        }
                    }
                } else {
                    // This dialog is shown when Validator.isOnline reports no connection, and no
                    // request is sent.
                    CustomDialog("15").show(supportFragmentManager, "")
                }
            }
        }

        backLayout.setOnClickListener {
            finish()
        }
    }

    private fun setTextWatchers() {
        val watchEmail = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every edit clears any server error shown for the previous address.
                errorEmailPass.visibility = View.GONE

                if (Validator.isEmailValid(input_email.text.toString())) {
                    goToPassword.isEnabled = true
                    goToPassword.setBackgroundResource(R.drawable.round_corners_active)
                    goToPassword.setTextColor(Color.WHITE)
                } else {
                    goToPassword.isEnabled = false
                    goToPassword.setBackgroundResource(R.drawable.button_round)
                    goToPassword.setTextColor(resources.getColor(R.color.colorPrimary))
               }
            }
        }
        input_email.addTextChangedListener(watchEmail)
    }

    internal fun isValidData(email: String): Boolean {
        return Validator.isEmailValid(input_email.text.toString())
    }

    internal fun showDialog() {
        val dialog = CustomDialog("6")
        dialog.show(supportFragmentManager, "")
    }

    internal fun handleError(result: ApiResult<ApiResponse>) {
        Timber.e("There is error %s", result.data?.error)
        if (result.data?.error != null) {
            // Only the first case sets specific text. The other cases show the label with whatever
            // text it already holds, either from the layout or from an earlier error.
            when (result.data?.error) {
                "user doesnt exist" -> {
                    errorEmailPass.visibility = View.VISIBLE
                    errorEmailPass.text = getString(R.string.email_dont_exist)
                }
                "no operating system" -> {
                    errorEmailPass.visibility = View.VISIBLE
                }
                else -> {
                    errorEmailPass.visibility = View.VISIBLE
                }
            }
        }
    }
}
