// Stand-in for FilePicker (not served here): the result extra under which the picked files come
// back to the caller's onActivityResult.
package droidninja.filepicker

object FilePickerConst {
    /** ArrayList<Uri> of the picked photos. */
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
}
