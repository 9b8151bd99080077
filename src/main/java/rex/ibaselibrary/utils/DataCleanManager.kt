package rex.ibaselibrary.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * The app's caches: their size and their cleaning. Preferences, where the login is kept, are left
 * alone.
 */
object DataCleanManager {

    /**
     * Empties the internal and the external cache folders, then deletes each file or folder named.
     */
    fun cleanApplicationData(context: Context?, vararg filepath: String) {
        if (context == null) return
        deleteContents(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            deleteContents(context.externalCacheDir)
        }
        filepath.forEach { File(it).deleteRecursively() }
    }

    /**
     * The size of both cache folders, e.g. "1.25MB". Throws when there is no context.
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context?): String {
        requireNotNull(context) { "no context" }
        var size = getFolderSize(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            size += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(size)
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    private fun getFormatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "${size}B"
        val mb = kb / 1024
        if (mb < 1) return String.format(Locale.US, "%.2fKB", kb)
        val gb = mb / 1024
        if (gb < 1) return String.format(Locale.US, "%.2fMB", mb)
        return String.format(Locale.US, "%.2fGB", gb)
    }
}
