package rex.ibaselibrary.http

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

object APIHelper {

    /**
     * The object as a JSON body; null when there is no object or it cannot be written.
     */
    fun getRequestBody(any: Any?): RequestBody? {
        if (any == null) return null
        return try {
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(any))
        } catch (e: Exception) {
            null
        }
    }
}
