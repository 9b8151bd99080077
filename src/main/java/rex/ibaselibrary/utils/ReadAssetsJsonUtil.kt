package rex.ibaselibrary.utils

import android.content.Context

object ReadAssetsJsonUtil {

    /**
     * The whole text of an asset file, read as UTF-8.
     */
    fun getJson(fileName: String, context: Context): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
