/*
 * Lets a user set a new password after opening a password-reset link. The token is cut from the
 * link's path when the screen is created and kept in api. One shared text watcher keeps the change
 * button disabled and styled inactive until both password fields pass Validator's length check and
 * match. When the device is online, tapping the button shows a loading dialog and sends the token
 * and new password through ApiRepository in a lifecycle coroutine. It then dismisses the loading
 * dialog and shows a result dialog, while two eye icons each toggle masking of their own field.
 */
package me.altenor.taxiapp.ui.activities

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache
import org.koin.android.ext.android.inject
import timber.log.Timber

class ForgottenPasswordChangeActivity : AppCompatActivity() {
    /**
     * True while the new-password field is masked; the first tap on its eye icon reveals the text
     * and flips this to false.
     */
    private var isSecondEyeActive: Boolean = true
    /**
     * Same masking flag, for the repeat-password field.
     */
    private var isThirdEyeActiveSecond: Boolean = true
    private val prefsCache: PrefsCache by inject()
    private val apiRepository: ApiRepository by inject()

    /**
     * One dialog instance is reused for every submit and dismissed as soon as the request returns.
     */
    private var loadingDialog: LoadingDialog = LoadingDialog()

    /**
     * Reset token taken from the link and sent as the first argument of changePassword.
     */
    internal var api: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fogoten_password_change)

        val btn = findViewById<Button>(R.id.btnChangePass)
        // Starts disabled; only the text watcher enables it, once both fields are valid.
        btn.isEnabled = false
        setTextWatchers()

        try {
            supportActionBar?.hide()
        } catch (e: NullPointerException) {

        }
        val data: Uri? = intent?.data

        // The reset token follows the first 7 characters of the link path
        api = data?.path?.substring(7, data.path?.length ?: 6).toString()

        val eye = findViewById<ImageView>(R.id.iconNewPass)

        // HideReturnsTransformationMethod shows the plain text and PasswordTransformationMethod
        // masks it again; the icon is swapped to match each state.
        eye.setOnClickListener {
            if (isSecondEyeActive) {
                findViewById<EditText>(R.id.inputNewPass).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iconNewPass).setImageDrawable(resources.getDrawable(R.drawable.eye))
                isSecondEyeActive = false
            } else {
                findViewById<EditText>(R.id.inputNewPass).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iconNewPass).setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))
                isSecondEyeActive = true
            }
        }

        val eyeRepeat = findViewById<ImageView>(R.id.iconRepeatPass)

        eyeRepeat.setOnClickListener {
            if (isThirdEyeActiveSecond) {
                findViewById<EditText>(R.id.inputRepeatPass).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iconRepeatPass).setImageDrawable(resources.getDrawable(R.drawable.eye))
                isThirdEyeActiveSecond = false
            } else {
                findViewById<EditText>(R.id.inputRepeatPass).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.iconRepeatPass).setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))
                isThirdEyeActiveSecond = true
            }
        }

        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnChangePass).setOnClickListener {
            // When offline, the request is skipped and the same dialog as the error-body branch is
            // shown at once.
            if (Validator.isOnline(this)) {
                loadingDialog.show(supportFragmentManager, "")
                // lifecycleScope ties the request to this activity, so it is cancelled if the
                // activity is destroyed before the reply arrives.
                lifecycleScope.launch {
                    // Only the new-password field is sent; the watcher already required the repeat
                    // field to match before the button could be enabled.
                    val result = apiRepository.changePassword(api, findViewById<EditText>(R.id.inputNewPass).text.toString())
                    loadingDialog.dismiss()
                    // Only SUCCESS and ERROR_BODY show a dialog; any other status just ends with
                    // the loading dialog dismissed.
                    when (result.status) {
                        ApiResult.Status.SUCCESS -> {
                            val d = CustomDialog("14")
                            d.show(supportFragmentManager, "")
                        }
                        ApiResult.Status.ERROR_BODY -> {
                            val d = CustomDialog("15")
                            d.show(supportFragmentManager, "")
                        }
                    }
                }
            } else {
                val d = CustomDialog("15")
                d.show(supportFragmentManager, "")
            }
        }
    }

    private fun printResult(msg: String) {
        // Logs the message at error level with a RESULT prefix.
        Timber.e("RESULT %s", msg)
    }

    private fun setTextWatchers() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Re-reads both fields on every edit to either field. For example, typing the last
            // matching character into the repeat field enables the button, and any later edit that
            // breaks the length or equality check disables it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (Validator.isLongEnough(findViewById<EditText>(R.id.inputNewPass).text.toString()) &&
                        Validator.isLongEnough(findViewById<EditText>(R.id.inputRepeatPass).text.toString()) &&
                        Validator.arePasswordEquals(findViewById<EditText>(R.id.inputNewPass).text.toString(), findViewById<EditText>(R.id.inputRepeatPass).text.toString())) {
                    val btn = findViewById<Button>(R.id.btnChangePass)
                    btn.isEnabled = true
                    findViewById<Button>(R.id.btnChangePass).setBackgroundResource(R.drawable.round_corners_active)
                    findViewById<Button>(R.id.btnChangePass).setTextColor(Color.WHITE)
                } else {
                    val btn = findViewById<Button>(R.id.btnChangePass)
                    btn.isEnabled = false
                    findViewById<Button>(R.id.btnChangePass).setBackgroundResource(R.drawable.button_round)
                    findViewById<Button>(R.id.btnChangePass).setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        // One watcher on both fields keeps the button state correct whichever field is edited
        // last.
        findViewById<EditText>(R.id.inputNewPass).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.inputRepeatPass).addTextChangedListener(watcher)
    }
}
