/*
 * Shows the signed-in user's profile from the local preference cache and lets the user change the
 * picture, name, phone number and password, or delete the account. onActivityCreated fills the
 * labels from PrefsCache, wires each control to a dialog or bottom sheet, and asks for storage
 * permissions. Each edit registers an observer on the matching ProfileViewModel LiveData through
 * observeAnswer before calling the view-model method, so the answer cannot arrive unobserved; on
 * success the new value is written to PrefsCache and to the screen. Picture changes decode a
 * gallery or camera bitmap, save it as a JPEG on external storage, cache its path and upload it
 * through ApiRepository as a multipart request.
 */
package me.altenor.taxiapp.ui.profile

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.launch
import me.altenor.taxiapp.R
import me.altenor.taxiapp.SplashActivity
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.ui.dialog.CustomDialog
import me.altenor.taxiapp.ui.dialog.LoadingDialog
import me.altenor.taxiapp.ui.login.Validator
import me.altenor.taxiapp.util.PrefsCache
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Keeps no profile values of its own: PrefsCache is what the screen reads, and successful answers
 * write back into it, so the next setup of this screen shows the changed values.
 */
class ProfileFragment : Fragment() {
    /**
     * Koin scopes this view model to the fragment; its LiveData fields carry the server answers
     * that the dialogs below react to.
     */
    private val profileViewModel: ProfileViewModel by viewModel()

    /**
     * Set by saveImage to the file it last wrote; as a lateinit field, reading it before any save
     * throws.
     */
    private lateinit var f: File
    /**
     * This value and CAMERA tell onActivityResult which picker produced a result, so the two must
     * stay different.
     */
    private val galleryRequestCode = 100
    private val CAMERA = 1
    /**
     * Each flag is true while its password field is masked, so the next tap on the eye reveals it.
     * The flags live on the fragment, not the sheet, so a newly opened password sheet inherits
     * whatever state the previous one left.
     */
    private var isEyeActive = true
    private var isSecondEyeActive = true
    private var isThirdEyeActive = true
    private val prefsCache: PrefsCache by inject()
    private val apiRepository: ApiRepository by inject()

    /**
     * One instance serves every upload: shown before the request starts and dismissed once the
     * coroutine has the response.
     */
    private var loadingDialog = LoadingDialog()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Runs after onCreateView, so requireView() returns the inflated layout and every lookup below
     * finds its view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        // The !! throws if the fragment is no longer attached to an activity.
        val window: Window = activity!!.window
        // Window.statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }

        //Fill the profile fields from the cache
        requireView().findViewById<TextView>(R.id.userNameSurname).text = prefsCache.userName
        requireView().findViewById<TextView>(R.id.userPhoneNumber).text = prefsCache.userPhone
        requireView().findViewById<TextView>(R.id.userEmail).text = prefsCache.userEmail
        requireView().findViewById<TextView>(R.id.userPassword).text = prefsCache.userPassword

        // A social-login account with no stored password hides the email and password rows; for
        // example socialId "x" with a blank password hides both, while any stored password shows
        // them again.
        if (prefsCache.socialId.isNotBlank() && prefsCache.userPassword.isBlank()) {
            requireView().findViewById<LinearLayout>(R.id.emailLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.passwordLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.emailLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.passwordLayout).visibility = View.VISIBLE
        }

        // userImage may be a local path written by onActivityResult; if Glide cannot load it, the
        // R.drawable.android image is shown instead.
        Glide.with(requireContext()).load(prefsCache.userImage).dontAnimate()
            .error(R.drawable.android).into(requireView().findViewById<CircleImageView>(R.id.circleImage))

        requireView().findViewById<ImageView>(R.id.profileCircleImage).setOnClickListener {
            showDialog()
        }
        requireView().findViewById<TextView>(R.id.passwordEdit).setOnClickListener {
            initBottomSheet()
        }
        requireView().findViewById<TextView>(R.id.btnDeleteAcount).setOnClickListener {
            deleteUserDialog()
        }
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.editName).setOnClickListener {
            // "1" selects name editing in initDataDialog and "2" phone editing; any other string
            // opens the sheet without a save action.
            initDataDialog("1")
        }
        requireView().findViewById<TextView>(R.id.editPhone).setOnClickListener {
            initDataDialog("2")
        }
        // Asked on every setup of the screen; the answer is only logged, and nothing here waits
        // for it.
        requestMultiplePermissions()
    }

    /**
     * The chosen image comes back in onActivityResult under galleryRequestCode.
     */
    private fun choosePhotoFromGallery() {

        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(galleryIntent, galleryRequestCode)
    }

    /**
     * Both branches run the same chain: get a bitmap, save it with saveImage, show it in
     * circleImage, store the path in prefsCache.userImage, then upload it. Only null data is
     * checked, so a cancelled pick, which normally returns no data, does nothing.
     */
    public override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode) {
            if (data != null) {
                val contentURI = data.data
                try {
                    // Reads the full picked image through the content resolver; an IOException
                    // here or in saveImage skips the caching and upload and shows the "Failed!"
                    // toast.
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(context?.contentResolver, contentURI)
                    val path = saveImage(bitmap!!)
                    Glide.with(this).load(path).into(requireView().findViewById<CircleImageView>(R.id.circleImage)!!)
                    // The cached value is a local file path, which the next onActivityCreated
                    // hands to Glide.
                    prefsCache.userImage = path
                    uploadImage(path)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        }
        if (requestCode == CAMERA) {
            if (data != null) {
                val contentURI = data.data
                try {
                    // ACTION_IMAGE_CAPTURE started without an output URI returns only a small
                    // thumbnail bitmap under the "data" extra, and that thumbnail is what gets
                    // saved and uploaded.
                    val thumbnail = data.extras!!.get("data") as Bitmap
                    val photoPath = saveImage(thumbnail)
                    Glide.with(this).load(photoPath).into(requireView().findViewById<CircleImageView>(R.id.circleImage)!!)
                    prefsCache.userImage = photoPath
                    uploadImage(photoPath)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        }
    }

    /**
     * Sends the saved file and the cached API key as a multipart request through
     * apiRepository.changeProfilePicture. The loading dialog is shown on the main thread before
     * the coroutine starts; lifecycleScope ties the coroutine to the fragment, so it is cancelled
     * if the fragment is destroyed first.
     */
    private fun uploadImage(path: String) {

        loadingDialog.show(childFragmentManager, "")
        val apiKey =
            prefsCache.apiKey
        val file = File(path)
        val reqFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("image", file.name, reqFile)
        val myApiKey = apiKey.toRequestBody("multipart/form_data".toMediaTypeOrNull())
        lifecycleScope.launch {
            val response = apiRepository.changeProfilePicture(myApiKey, body)
            print(body)
            loadingDialog.dismiss()
            // Reports the upload response whenever the picture data emits
            profileViewModel.pictureLiveData.observe(viewLifecycleOwner, { _ ->
                when (response.status) {
                    ApiResult.Status.SUCCESS -> {
                        println(response.data)


                    }
                }
            })
        }

    }

    /**
     * Observes the answer to the request sent next: the observer an earlier request left is
     * removed, and the earlier answer, which LiveData replays to a new observer, is skipped.
     */
    private fun <T> LiveData<T>.observeAnswer(onAnswer: (T) -> Unit) {
        // The test below compares by identity, so an answer equal in content to the earlier one
        // still passes; only the very object replayed on subscription is skipped. Example: value A
        // is held, observe replays A and it is dropped, then a newly posted B reaches onAnswer.
        val earlier = value
        // Clears every observer this fragment's view lifecycle left on this LiveData, so one
        // answer triggers at most one handler even when the same dialog was opened and submitted
        // several times.
        removeObservers(viewLifecycleOwner)
        observe(viewLifecycleOwner, { if (it !== earlier) onAnswer(it) })
    }

    /**
     * Compresses the bitmap into memory, writes it to the upload folder under external storage,
     * registers it with the media scanner and returns the absolute path. The name is the current
     * time in milliseconds, for example 1234 gives "1234.jpg".
     */
    private fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // JPEG quality runs from 0 to 100; 30 trades detail for a small file to upload.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bytes)
        val wallpaperDirectory = File(
            (Environment.getExternalStorageDirectory().toString()) + "/upload"
        )
        Timber.d(wallpaperDirectory.toString())
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs()
        }

        try {
            Timber.d(wallpaperDirectory.toString())
            val f = File(
                wallpaperDirectory, ((Calendar.getInstance()
                    .timeInMillis).toString() + ".jpg")
            )
            // Keeps the last written file on the fragment as well as in the return value.
            this.f = f
            // If a file with this name already exists, createNewFile returns false and the stream
            // below overwrites it.
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            // The scan runs asynchronously with no callback, so this method returns without
            // waiting for the file to appear in the media store.
            MediaScannerConnection.scanFile(
                activity,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null
            )
            fo.close()
            Timber.d("File Saved ::---> " + f.absolutePath)

            // This path becomes both the Glide source and the file uploaded by uploadImage.
            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
            // The caller reports the failure, and stores and uploads no picture.
            throw e1
        }
    }

    /**
     * Requests both storage permissions in one Dexter call; onSameThread delivers the callbacks on
     * the calling thread instead of a background one.
     */
    private fun requestMultiplePermissions() {
        Dexter.withActivity(activity)
            .withPermissions(

                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // The result is only logged; a refusal does not stop the picture flow from
                    // being offered.
                    if (report.areAllPermissionsGranted()) {
                        Timber.d("All permissions are granted by user!")
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {

                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken?,
                ) {
                    // Continuing without showing any explanation lets the system permission prompt
                    // appear straight away.
                    token?.continuePermissionRequest()
                }

            }).withErrorListener {
                Timber.d("Some Error!")
            }
            .onSameThread()
            .check()
    }

    /**
     * Offers gallery as the positive button and camera as the negative one; both pickers return
     * through onActivityResult.
     */
    private fun showDialog() {
        val pictureDialog = context?.let { AlertDialog.Builder(it) }
        pictureDialog?.setTitle(getString(R.string.choose_option))
        pictureDialog?.apply {
            setPositiveButton(resources.getString(R.string.gallery)) { dialogInterface: DialogInterface?, i: Int ->
                choosePhotoFromGallery()
            }
            setNegativeButton(resources.getString(R.string.camera)) { dialog: DialogInterface?, i: Int ->
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, CAMERA)
            }
        }
        val photoDialog = pictureDialog!!.create()
        photoDialog.apply {
            show()
        }
    }


    /**
     * Opens the change-password sheet. The stored password is read once, when the sheet opens, and
     * the typed old password is compared to it on the device before any request. Checks run in a
     * fixed order: old password match, new password at least 8 characters, repeat at least 8, then
     * equality; the first failing check shows its error and stops the rest.
     */
    private fun initBottomSheet() {
        val view = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val bottomSheetDialog = context?.let { BottomSheetDialog(it, R.style.AppBottomSheetDialogTheme) }
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
        val old_password=prefsCache.userPassword
        val exit = view.findViewById<ImageView>(R.id.exit)
        val oldPass = view.findViewById<EditText>(R.id.inputOldPass)
        val newPass = view.findViewById<EditText>(R.id.inputNewPass)
        val repeatPass = view.findViewById<EditText>(R.id.inputRepeatPass)

        view.findViewById<ImageView>(R.id.iconOldPass).setOnClickListener {
            // Reveals or masks the old password and swaps the eye icon; the other two eyes do the
            // same for their fields with their own flags.
            if (isEyeActive) {
                oldPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconOldPass).setImageDrawable(resources.getDrawable(R.drawable.eye))
                isEyeActive = false
            } else {
                oldPass.transformationMethod = PasswordTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconOldPass).setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))


                isEyeActive = true
            }
        }

        view.findViewById<ImageView>(R.id.iconNewPass).setOnClickListener {
            if (isSecondEyeActive) {
                newPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconNewPass).setImageDrawable(resources.getDrawable(R.drawable.eye))
                isSecondEyeActive = false
            } else {
                newPass.transformationMethod = PasswordTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconNewPass).setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))


                isSecondEyeActive = true
            }
        }
        view.findViewById<ImageView>(R.id.iconRepeatPass).setOnClickListener {
            if (isThirdEyeActive) {
                repeatPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconRepeatPass).setImageDrawable(resources.getDrawable(R.drawable.eye))

                isThirdEyeActive = false
            } else {
                repeatPass.transformationMethod = PasswordTransformationMethod.getInstance()
                view.findViewById<ImageView>(R.id.iconRepeatPass).setImageDrawable(resources.getDrawable(R.drawable.eye_inactive))


                isThirdEyeActive = true
            }
        }
        // One watcher serves all three fields, so the button state always reflects every field,
        // whichever one changed.
        val commonWatcher: TextWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button is enabled only when each field has at least 3 characters; for
                // example "abc", "abcd" and "ab" leave it disabled. This threshold is lower than
                // the 8 enforced on click, so a 5-character new password enables the button but is
                // refused when pressed.
                if (view.findViewById<EditText>(R.id.inputOldPass).text.length >= 3 && newPass.length() >= 3 && repeatPass.length() >= 3) {
                    view.findViewById<TextView>(R.id.btnChangePass).isEnabled = true
                    view.findViewById<TextView>(R.id.btnChangePass).setBackgroundResource(R.drawable.round_corners_active)
                    view.findViewById<TextView>(R.id.btnChangePass)
                        .setTextColor(Color.WHITE)
                } else {
                    view.findViewById<TextView>(R.id.btnChangePass).isEnabled = false
                    view.findViewById<TextView>(R.id.btnChangePass).setBackgroundResource(R.drawable.button_round)
                    view.findViewById<TextView>(R.id.btnChangePass)
                        .setTextColor(resources.getColor(R.color.colorPrimary))
                }
                // Any edit hides all three error labels as soon as one of them is visible, so an
                // error clears on the next keystroke.
                if (checkVisibility(view.findViewById(R.id.passOneError)) || checkVisibility(view.findViewById(R.id.passTwoError)) || checkVisibility(
                        view.findViewById(R.id.passThirdError)
                    )
                ) {
                    view.findViewById<TextView>(R.id.passOneError).visibility =
                        View.GONE
                    view.findViewById<TextView>(R.id.passTwoError).visibility =
                        View.GONE
                    view.findViewById<TextView>(R.id.passThirdError).visibility =
                        View.GONE

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        }

        oldPass.addTextChangedListener(commonWatcher)
        newPass.addTextChangedListener(commonWatcher)
        repeatPass.addTextChangedListener(commonWatcher)

        view.findViewById<TextView>(R.id.btnChangePass).setOnClickListener {


            if (oldPass.text.toString() != old_password)
            {
                view.findViewById<TextView>(R.id.passOneError).text = getString(R.string.pass_incorrect)
                view.findViewById<TextView>(R.id.passOneError).visibility = View.VISIBLE
            }
            else if (newPass.text.toString().length < 8) {
                view.findViewById<TextView>(R.id.passTwoError).visibility = view.visibility
            } else if (repeatPass.text.toString().length < 8) {
                view.findViewById<TextView>(R.id.passThirdError).visibility =
                    view.visibility
            } else if (newPass.text.toString() != repeatPass.text.toString()) {
                view.findViewById<TextView>(R.id.passTwoError).text =
                    resources.getString(R.string.password_dont_match)
                view.findViewById<TextView>(R.id.passThirdError).text =
                    resources.getString(R.string.password_dont_match)
                view.findViewById<TextView>(R.id.passTwoError).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.passThirdError).visibility = View.VISIBLE
            } else {
                // The sheet is closed first, and the observer is registered before changePasswod
                // so the answer cannot be missed.
                bottomSheetDialog?.dismiss()
                profileViewModel.passwordLiveData.observeAnswer({ response ->
                    when (response.status) {
                        ApiResult.Status.SUCCESS -> {
                            // The cache is updated only on SUCCESS; the text still comes from the
                            // closed sheet's field, which keeps its content.
                            prefsCache.userPassword = newPass.text.toString()
                            CustomDialog("1").show(childFragmentManager, "")


                        }
                        ApiResult.Status.ERROR -> {

                            CustomDialog("15").show(childFragmentManager, "")
                        }
                        ApiResult.Status.ERROR_BODY -> {
                            CustomDialog("15").show(childFragmentManager, "")

                        }
                    }
                })
                profileViewModel.changePasswod(newPass.text.toString())
            }
        }

        exit.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }


    /**
     * Only VISIBLE counts: INVISIBLE and GONE both return false.
     */
    fun checkVisibility(text: TextView): Boolean {
        if (text.visibility == View.VISIBLE) {
            return true
        }
        return false
    }

    /**
     * Shows a full-screen confirmation. "Yes" registers the answer handler, starts the deletion
     * and closes the dialog; "no" only closes it.
     */
    private fun deleteUserDialog() {
        val factory = LayoutInflater.from(context)
        val view = factory.inflate(R.layout.dialog_delete_user, null)

        val builder = context?.let {
            AlertDialog.Builder(it, R.style.FullScreenDialogStyle)
                .setView(view)
                .setTitle("")
        }
        val dialog = builder?.show()
        view.findViewById<Button>(R.id.btn_yes).setOnClickListener {
            profileViewModel.deleteUserLiveData.observeAnswer({ response ->
                when (response.status) {
                    ApiResult.Status.SUCCESS -> {

                        // Only a SUCCESS answer whose data reports success signs out, clears the
                        // stored credentials and restarts from SplashActivity; a false value
                        // leaves the user on this screen with no message.
                        if (response.data?.success!!) {
                            logout()
                            // Credentials are cleared before SplashActivity starts, so the splash
                            // screen starts with the credentials cleared.
                            prefsCache.resetCredentials()
                            // Finishing the host activity removes the profile screen from the back
                            // stack.
                            startActivity(Intent(activity, SplashActivity::class.java))
                            activity?.finish()
                        }


                    }
                    ApiResult.Status.ERROR -> {

                        CustomDialog("15").show(childFragmentManager, "")
                    }
                    ApiResult.Status.ERROR_BODY -> {
                        CustomDialog("15").show(childFragmentManager, "")

                    }
                }
            })
            profileViewModel.deleteUser()
            dialog?.dismiss()
        }
        view.findViewById<Button>(R.id.btn_no).setOnClickListener {
            dialog?.dismiss()
        }
    }

    /**
     * Signs out of both Facebook and Google whichever one was used, since signing out of an unused
     * provider leaves nothing changed. The Google signOut call returns a Task that is not awaited,
     * so the caller continues at once.
     */
    fun logout() {
        LoginManager.getInstance().logOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)

        mGoogleSignInClient.signOut()

    }

    /**
     * Shares one bottom-sheet layout between name editing ("1") and phone editing ("2"), setting
     * the labels, initial text and save action per property. Saving validates the input first:
     * invalid input keeps the sheet open and shows dataError; valid input closes the sheet, and
     * the request is sent only when Validator.isOnline reports a connection, otherwise an error
     * dialog appears with no request.
     */
    fun initDataDialog(property: String) {
        val view = layoutInflater.inflate(R.layout.bottom_sheet_profile_data, null)
        val bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
        val exit = view.findViewById<ImageView>(R.id.exit)
        val changeTitle = view.findViewById<TextView>(R.id.changeTitle)
        val inputName = view.findViewById<EditText>(R.id.inputName)
        val icon = view.findViewById<ImageView>(R.id.itemIcon)
        val dataTitle = view.findViewById<TextView>(R.id.dataType)

        if (property == "1") {
            inputName.setText(prefsCache.userName)
            changeTitle.text = getString(R.string.change_name)
            dataTitle.text = resources.getString(R.string.name_surname)

            view.findViewById<TextView>(R.id.btnChangeName).setOnClickListener {
                val newName = view.findViewById<EditText>(R.id.inputName).text
                // The name is checked locally by Validator before anything is sent or cached.
                if (Validator.isNameValid(newName.toString())) {
                    bottomSheetDialog.dismiss()
                    if (Validator.isOnline(requireContext())) {
                        profileViewModel.nameLiveData.observeAnswer({ response ->
                            when (response.status) {
                                ApiResult.Status.SUCCESS -> {
                                    if (bottomSheetDialog != null)
                                    {
                                        changeName(newName.toString(),bottomSheetDialog)
                                    }
                                }
                                ApiResult.Status.ERROR -> {
                                    CustomDialog("15").show(childFragmentManager, "")
                                }
                                ApiResult.Status.ERROR_BODY -> {
                                    CustomDialog("15").show(childFragmentManager, "")
                                }

                            }
                        })
                        profileViewModel.changeFullName(newName.toString())
                    } else {
                        CustomDialog("15").show(childFragmentManager, "")

                    }
                } else {
                    view.findViewById<TextView>(R.id.dataError).text =
                        resources.getString(R.string.error_user_name)
                    view.findViewById<TextView>(R.id.dataError).visibility = View.VISIBLE
                }
            }
        }
        if (property == "2") {
            inputName.setText(prefsCache.userPhone)
            // The phone input type changes only the keyboard; acceptance is decided by
            // Validator.isPhoneNumberValid.
            inputName.inputType = InputType.TYPE_CLASS_PHONE
            changeTitle.text = getString(R.string.change_phone)
            dataTitle.text = resources.getString(R.string.phone_number)
            icon.setImageDrawable(resources.getDrawable(R.drawable.icon_phone))
            view.findViewById<TextView>(R.id.btnChangeName).setOnClickListener {
                val newPhoneNumber =
                    view.findViewById<EditText>(R.id.inputName).text.toString()
                if (Validator.isPhoneNumberValid(newPhoneNumber)) {
                    bottomSheetDialog.dismiss()
                    if (Validator.isOnline(requireContext())) {
                        profileViewModel.phoneNumberLiveData
                            .observeAnswer({ response ->
                                when (response.status) {
                                    ApiResult.Status.SUCCESS -> {
                                        changePhoneNumber(newPhoneNumber)
                                    }
                                    ApiResult.Status.ERROR -> {
                                        CustomDialog("15").show(childFragmentManager, "")
                                    }
                                    ApiResult.Status.ERROR_BODY -> {
                                        CustomDialog("15").show(childFragmentManager, "")
                                    }

                                }
                            })
                        profileViewModel.changePhoneNumber(newPhoneNumber)
                    } else {
                        CustomDialog("15").show(childFragmentManager, "")

                    }
                } else {
                    view.findViewById<TextView>(R.id.dataError).text =
                        resources.getString(R.string.phone_not_valid)
                    view.findViewById<TextView>(R.id.dataError).visibility = View.VISIBLE
                }
            }
        }

        // Any edit hides dataError, so an error shown after a save attempt clears as the user
        // types.
        inputName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.dataError).visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })

        exit.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }
    /**
     * Writes the new name to the cache and the profile label, closes the given sheet and shows the
     * success dialog; calling dismiss on an already closed dialog has no effect.
     */
    fun changeName(name: String,dialog: BottomSheetDialog) {
        prefsCache.userName = ""
        prefsCache.userName = name
        requireView().findViewById<TextView>(R.id.userNameSurname).text =
            name
        dialog.dismiss()
        CustomDialog("8").show(childFragmentManager, "")
    }

    /**
     * Called only after a SUCCESS answer, so the cache and label change only once the server has
     * accepted the number.
     */
    fun changePhoneNumber(phone: String) {
        prefsCache.userPhone =
            phone
        requireView().findViewById<TextView>(R.id.userPhoneNumber).text =
            phone
        CustomDialog("7").show(childFragmentManager, "")

    }
}
