// Stand-in for FilePicker (not served here): builds a pick request. pickPhoto starts
// FilePickerActivity for the caller's request code; that activity opens the system's picker and
// returns the chosen Uris as an ArrayList<Uri> under FilePickerConst.KEY_SELECTED_MEDIA.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent

class FilePickerBuilder {
    private var maxCount = 9
    // The system picker has no camera choice, so this is only kept.
    private var cameraSupport = true
    private var videoPicker = false
    private var gifs = false

    fun setMaxCount(maxCount: Int): FilePickerBuilder {
        this.maxCount = maxCount
        return this
    }

    fun enableCameraSupport(status: Boolean): FilePickerBuilder {
        cameraSupport = status
        return this
    }

    fun enableVideoPicker(status: Boolean): FilePickerBuilder {
        videoPicker = status
        return this
    }

    fun showGifs(status: Boolean): FilePickerBuilder {
        gifs = status
        return this
    }

    fun pickPhoto(context: Activity, requestCode: Int) {
        val mimeTypes = arrayListOf("image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic")
        if (gifs) mimeTypes.add("image/gif")
        if (videoPicker) mimeTypes.add("video/*")
        val intent = Intent(context, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
            .putExtra(FilePickerActivity.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        context.startActivityForResult(intent, requestCode)
    }

    companion object {
        /** A fresh builder. */
        @get:JvmName("instance")
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()

        /** A fresh builder (older callers' spelling of [instance]). */
        fun getInstance(): FilePickerBuilder = FilePickerBuilder()
    }
}
