package rex.ibaselibrary.utils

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
}
