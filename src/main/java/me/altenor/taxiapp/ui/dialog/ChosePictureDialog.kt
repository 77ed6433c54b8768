/*
 * Shows a two-button dialog for getting a photo, either by launching the camera's image-capture
 * intent or by picking an image from the device's external MediaStore images. Neither button
 * closes the dialog.
 */
package me.altenor.taxiapp.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.altenor.taxiapp.R

class ChosePictureDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var builder =
            AlertDialog.Builder(requireContext(), R.style.WhiteDialog)
        val view: View =
            inflater.inflate(R.layout.dialog_choose_photo, container, false)

        // The view is also handed to an AlertDialog builder, but the fragment returns it as its
        // own content.
        builder.setView(view)

        var cameraBtn = view.findViewById<Button>(R.id.btn_camera)
        var galleryBtn = view.findViewById<Button>(R.id.btn_gallery)

        cameraBtn.setOnClickListener {
            // Both the launched intents and their request codes (1 camera, 100 gallery) reach the
            // hosting activity's onActivityResult, not this fragment's, because the call goes
            // through the activity.
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no EXTRA_OUTPUT set, the camera app returns only a small thumbnail in the
            // result data. If the fragment is no longer attached, activity is null and the tap
            // does nothing.
            activity?.startActivityForResult(cameraIntent, 1)
        }

        galleryBtn.setOnClickListener {
            val galleryIntent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The pick result's data carries the chosen image's content URI.
            activity?.startActivityForResult(galleryIntent, 100)
        }

        return view
    }
}
