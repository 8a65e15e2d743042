// Stand-in for FilePicker (not served here): a transparent activity that opens the system's
// picker (ACTION_GET_CONTENT with the asked mime types) and hands the picked Uris, at most the
// asked count, back as an ArrayList<Uri> under FilePickerConst.KEY_SELECTED_MEDIA.
package droidninja.filepicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class FilePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a re-creation the system picker is already open.
        if (savedInstanceState != null) return
        val mimeTypes = intent.getStringArrayExtra(EXTRA_MIME_TYPES) ?: arrayOf("*/*")
        val type = if (mimeTypes.all { it.startsWith("image/") }) "image/*" else "*/*"
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(type)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX_COUNT, 1) > 1)
        startActivityForResult(pick, REQUEST_SYSTEM_PICKER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SYSTEM_PICKER) return
        val uris = ArrayList<Uri>()
        if (resultCode == RESULT_OK && data != null) {
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
        }
        val max = intent.getIntExtra(EXTRA_MAX_COUNT, 1)
        val picked = ArrayList(uris.take(max))
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val result = Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, picked)
            // The read grant of the system picker passes on to the caller only through the
            // result's clip data.
            val clip = ClipData.newRawUri(null, picked[0])
            for (i in 1 until picked.size) clip.addItem(ClipData.Item(picked[i]))
            result.clipData = clip
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setResult(RESULT_OK, result)
        }
        finish()
    }

    companion object {
        const val EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT"
        const val EXTRA_MIME_TYPES = "droidninja.filepicker.MIME_TYPES"
        private const val REQUEST_SYSTEM_PICKER = 1
    }
}
