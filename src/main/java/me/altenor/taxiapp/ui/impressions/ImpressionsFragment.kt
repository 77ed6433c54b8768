/*
 * Lets the user pick a service type from a spinner and write a message, then sends both as a
 * complaint through ImpressionsViewModel. The send button is enabled only when the spinner
 * position is not 0 and the text is longer than two characters. That rule is checked from the
 * spinner listener, the text watcher and onResume, which share the selected position through the
 * type field. A tap checks connectivity, disables the button, starts the request and shows a
 * loading dialog. A single observer on apiData then closes the dialog and shows CustomDialog("10")
 * on success or CustomDialog("15") otherwise.
 */
package me.altenor.taxiapp.ui.impressions

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import me.altenor.taxiapp.R
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ImpressionsFragment : Fragment() {

    companion object {
        fun newInstance() = ImpressionsFragment()
    }

    /**
     * Selected spinner position, read by every enable check and sent as the complaint type; 0
     * blocks sending.
     */
    internal var type = 0

    internal val viewModel by viewModel<ImpressionsViewModel>()
    private val prefsCache by inject<PrefsCache>()

    /**
     * One dialog instance, shown on each tap and dismissed by the apiData observer.
     */
    internal var loadingDialog: LoadingDialog = LoadingDialog()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_impressions, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = activity?.window!!
        // The light status bar flag needs API 23, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Plain assignment, so any other system UI flags set on the decor view are cleared.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }

        // Starts disabled because type is 0 and the message is empty until the listeners below
        // run.
        requireView().findViewById<Button>(R.id.btnSend).isEnabled = false

        //spinner items
        val items = resources.getStringArray(R.array.serviceType)
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            items
        )
        requireView().findViewById<Spinner>(R.id.spinner).adapter = adapter
        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // The view is null when nothing is laid out for the selection yet, e.g. while the
                // screen is being restored.
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    type = position
                    // Uses the current message with the new position: for example, position 2 with
                    // "bad" (3 chars) enables sending, while "ok" (2 chars) or position 0 keeps it
                    // disabled.
                    if (type == 0 || requireView().findViewById<EditText>(R.id.messageText).text.length <= 2) {
                        requireView().findViewById<Button>(R.id.btnSend).isEnabled = false
                        // The disabled state also swaps the drawable and text color, so the look
                        // follows isEnabled.
                        requireView().findViewById<Button>(R.id.btnSend)
                            .setBackgroundResource(R.drawable.button_round)
                        requireView().findViewById<Button>(R.id.btnSend)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                    } else {
                        requireView().findViewById<Button>(R.id.btnSend).isEnabled = true

                        requireView().findViewById<Button>(R.id.btnSend)
                            .setBackgroundResource(R.drawable.round_corners_active)
                        requireView().findViewById<Button>(R.id.btnSend).setTextColor(Color.WHITE)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    return
                }
            }

        //text listener
        requireView().findViewById<EditText>(R.id.messageText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    return
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    return
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Same rule as the spinner listener, but reads the new text from s and the
                    // position from type.
                    if (s.toString().length <= 2 || type == 0) {
                        requireView().findViewById<Button>(R.id.btnSend).isEnabled = false
                        requireView().findViewById<Button>(R.id.btnSend)
                            .setBackgroundResource(R.drawable.button_round)
                        requireView().findViewById<Button>(R.id.btnSend).setTextColor(resources.getColor(R.color.colorPrimary))
                    } else {
                        requireView().findViewById<Button>(R.id.btnSend).isEnabled = true

                        requireView().findViewById<Button>(R.id.btnSend)
                            .setBackgroundResource(R.drawable.round_corners_active)
                        requireView().findViewById<Button>(R.id.btnSend).setTextColor(Color.WHITE)
                    }
                }
            })

        //send btn listener
        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            // When offline, nothing is sent and only CustomDialog("15") is shown.
            if (Validator.isOnline(requireContext())) {
                // Disabled during the request so repeated taps don't send duplicates; only the
                // failure branches re-enable it here, and onResume may re-enable it later.
                requireView().findViewById<Button>(R.id.btnSend).isEnabled = false
                val message = requireView().findViewById<EditText>(R.id.messageText).text.toString()
                // The position travels as text, so position 3 is sent as "3".
                viewModel.sendComplaint(type.toString(), message)
                loadingDialog.show(childFragmentManager, "")

                // Observed from the first tap on, for the fragment's whole life, so each result is
                // handled once and an earlier result is not delivered again on the next tap.
                if (!viewModel.apiData.hasObservers()) viewModel.apiData.observe(this, object : Observer<ApiResult<ApiResponse>> {
                    override fun onChanged(response: ApiResult<ApiResponse>?) {
                        // Runs before the status check so the loading dialog closes on every
                        // outcome.
                        loadingDialog.dismiss()
                        // Statuses other than the three listed reach the empty else branch, where
                        // only the loading dialog closes.
                        when (response!!.status) {
                            ApiResult.Status.SUCCESS ->
                                if (response.data!!.success)
                                    showInfoPopup()
                                else {
                                    CustomDialog("15").show(childFragmentManager, "")
                                    requireView().findViewById<Button>(R.id.btnSend).isEnabled = true
                                }
                            ApiResult.Status.ERROR_BODY ->{
                                CustomDialog("15").show(childFragmentManager, "")
                                requireView().findViewById<Button>(R.id.btnSend).isEnabled = true
                            }
                            ApiResult.Status.ERROR -> {
                                CustomDialog("15").show(childFragmentManager, "")
                                requireView().findViewById<Button>(R.id.btnSend).isEnabled = true
                            }
                            else -> {
                            }
                        }
                    }

                })
            } else {
                CustomDialog("15").show(childFragmentManager, "")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables sending on every resume when the type and text pass the checks above.
        requireView().findViewById<Button>(R.id.btnSend).setEnabled(type != 0 && requireView().findViewById<EditText>(R.id.messageText).text.length > 2)
    }

    /**
     * shows the Info popup
     */

    internal fun showInfoPopup() {
        // Called only from the observer, after the body reports success; the button stays disabled
        // afterwards.
        CustomDialog("10").show(childFragmentManager, "")
    }
}
