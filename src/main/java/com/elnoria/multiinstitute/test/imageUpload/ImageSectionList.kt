package com.elnoria.multiinstitute.test.imageUpload

/**
 * One section of the image upload screen and the images picked or uploaded for it. Section "0"
 * holds images tied to no section.
 */
class ImageSectionList(var sectionID: String, var name: String) {

    var imageList: ArrayList<ImageList> = ArrayList()

    /**
     * Java-style accessors for callers that use them. The JVM names differ from the property
     * getters, which already take getSectionID and getImageList.
     */
    @JvmName("sectionIDValue")
    fun getSectionID(): String = sectionID

    @JvmName("imageListValue")
    fun getImageList(): ArrayList<ImageList> = imageList

    /**
     * tag is "new" for a picked image not yet uploaded and "old" for one already on the server;
     * id is the server's image id ("0" for new images) and path is a local path or a URL.
     */
    class ImageList(var path: String?, var name: String?, var tag: String?, var id: String?) {

        @JvmName("pathValue")
        fun getPath(): String? = path

        @JvmName("tagValue")
        fun getTag(): String? = tag
    }
}
