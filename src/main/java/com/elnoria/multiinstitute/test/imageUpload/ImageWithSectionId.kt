package com.elnoria.multiinstitute.test.imageUpload

/**
 * A picked image waiting for upload, with the id of the section it belongs to.
 */
class ImageWithSectionId(var path: String?, var secId: String?) {

    /**
     * Java-style accessors for callers that use them. The JVM names differ from the property
     * getters, which already take getPath and getSecId.
     */
    @JvmName("pathValue")
    fun getPath(): String? = path

    @JvmName("secIdValue")
    fun getSecId(): String? = secId
}
