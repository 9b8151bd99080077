/*
 * Keeps the signed-in account and last known location in SharedPreferences through
 * PreferenceUtils, with the token also cached in memory. Login state is derived solely from
 * whether a token can be found, so saveToken and loginOut decide what isLogin returns; loginOut
 * empties the cache, token and user id and clears the auto_login flag. Reads fall back to empty
 * strings, so before PreferenceUtils.initContext runs every getter yields "" and isLogin is false.
 */
package rex.ibaselibrary.utils

import android.text.TextUtils
import rex.ibaselibrary.curr_pro_unique.bean.PostLocation
import rex.ibaselibrary.curr_pro_unique.common.ConstantsSDK

object AccountUtils {
    private const val TOKEN = "token"
    private const val USER_ID = "user_id"
    private const val USERNAME = "username"

    private const val HEAD = "head"
    private const val LONGITUDE = "longitude"
    private const val LATITUDE = "latitude"
    private const val ADDRESS = "address"
    private const val CITY = "city"
    /**
     * In-memory token; getToken reads prefs only while this is empty and does not cache what it
     * reads, so each call before saveToken goes back to prefs.
     */
    private var mToken = ""

    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getToken())
    }

    fun getToken(): String {
        if (!TextUtils.isEmpty(mToken)) {
            return mToken
        }
        val result = PreferenceUtils.get(TOKEN, "")
        // Logs only whether the token is empty, never its value.
        LogUtils.e("AccountUtils", "getToken:${if (TextUtils.isEmpty(result)) "empty" else "present"}")
        return result
    }

    fun saveToken(token: String) {
        mToken = token
        PreferenceUtils.putString(TOKEN, token)
        LogUtils.e("AccountUtils", "saveToken:${if (TextUtils.isEmpty(token)) "empty" else "present"}")
    }

    fun saveUserId(token: String) {
        PreferenceUtils.putString(USER_ID, token)
    }

    /**
     * 获取userId
     * @return String
     */
    fun getUserId(): String {
        return PreferenceUtils.get(USER_ID, "")
    }

    fun getChatId(): String {
        // Example: with user id 42 the result is ConstantsSDK.TIM_ID followed by 42; with no
        // stored user id it is the prefix alone.
        return ConstantsSDK.TIM_ID + getUserId()
    }

    fun loginOut() {
        mToken = ""
        LogUtils.e("AccountUtils", "loginOut")
        saveToken("")
        saveUserId("")
        logoutTIM()
    }

    fun logoutTIM() {
        PreferenceUtils.put("auto_login", false)

    }

    /**
     * 保存坐标信息
     * @param longitude String //longitude
     * @param latitude String  //latitude
     * @param address String   //address
     */
    fun savePostLocation(longitude: String, latitude: String, address: String) {
        PreferenceUtils.putString(LONGITUDE, longitude)
        PreferenceUtils.putString(LATITUDE, latitude)
        PreferenceUtils.putString(ADDRESS, address)
    }

    /**
     * A null location is ignored and leaves the stored values as they were; unlike the
     * three-string overload, this one also saves the city.
     */
    fun savePostLocation(postLocation: PostLocation?) {
        if (postLocation != null) {
            PreferenceUtils.putString(LONGITUDE, postLocation.lng)
            PreferenceUtils.putString(LATITUDE, postLocation.lat)
            PreferenceUtils.putString(ADDRESS, postLocation.location)
            PreferenceUtils.putString(CITY, postLocation.city)
        }
    }

    /**
     * 获取地址，经纬度和城市信息
     * @return PostLocation
     */
    fun getPostLocation(): PostLocation {
        val lng: String = PreferenceUtils.get(LONGITUDE, "")
        val lat: String = PreferenceUtils.get(LATITUDE, "")
        val address: String = PreferenceUtils.get(ADDRESS, "")
        val city: String = PreferenceUtils.get(CITY, "")
        return PostLocation(lng, lat, address, city)
    }

    fun saveUserName(userName: String?) {
        // put stores a null name as an empty string, so getUserName then returns "".
        PreferenceUtils.put(USERNAME, userName)
    }

    fun getUserName(): String {
        return PreferenceUtils.get(USERNAME, "")
    }


}
