package rex.ibaselibrary.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File

object FileUtils {

    /**
     * The text of the file, or null when it does not exist or cannot be read.
     */
    fun getFileContent(path: String): String? {
        return try {
            val file = File(path)
            if (file.isFile) file.readText() else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The picture as a JPEG of at most about 128 KB (WeChat's limit for a shared image), lowering
     * the quality until it fits.
     */
    fun compressImage(bitmap: Bitmap): ByteArray {
        var quality = 100
        var out: ByteArray
        do {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            out = stream.toByteArray()
            quality -= 10
        } while (out.size > 128 * 1024 && quality > 0)
        return out
    }
}
