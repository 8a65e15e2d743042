package com.elnoria.multiinstitute.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked file's Uri into a filesystem path that a File can be built from.
 */
object FilePath {

    /**
     * A file Uri gives its own path. A content Uri gives the MediaStore "_data" path when that file
     * can be read; otherwise the content is copied to the cache directory under its display name,
     * so the same Uri always maps to the same path, e.g. ".../cache/picked/1a2b3c/notes.pdf".
     */
    fun getPath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return uri.path ?: uri.toString()
        }
        val dataPath = queryColumn(context, uri, MediaStore.MediaColumns.DATA)
        if (dataPath != null && File(dataPath).canRead()) {
            return dataPath
        }
        return copyToCache(context, uri) ?: dataPath ?: uri.toString()
    }

    private fun queryColumn(context: Context, uri: Uri, column: String): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            // Providers without the column throw instead of returning null.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val name = (queryColumn(context, uri, OpenableColumns.DISPLAY_NAME)
                ?: uri.lastPathSegment ?: "picked_file").replace('/', '_')
        // One folder per Uri, so two picks with the same name do not overwrite each other.
        val dir = File(File(context.cacheDir, "picked"), Integer.toHexString(uri.toString().hashCode()))
        dir.mkdirs()
        val target = File(dir, name)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
