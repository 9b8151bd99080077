/*
 * Wraps one private SharedPreferences file, named from PREFERENCE_NAME plus the application
 * package, for typed reads and writes. initContext must run first: until prefs is set, writers
 * only log a warning and readers return the supplied default or null. Every write uses commit, so
 * it completes synchronously. put and get pick the stored type from the runtime type of the value
 * or default, supporting Long, String, Int, Boolean and Float, and when prefs is set throw
 * IllegalArgumentException for any other type.
 */
package rex.ibaselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import rex.ibaselibrary.base.XApplication

/**
 *
 * 偏好设置，用在存取配置数据
 */
object PreferenceUtils {

    val PREFERENCE_NAME = "easy_transport"
    var prefs: SharedPreferences? = null
    val KEY_ADDRESS_HISTORY = "key_address_history"
    val KEY_GOODSNAME_HISTORY = "key_goodsname_history"

    val IS_AGREED_CARGO_AGREEMENT_PRIVACY = "is_agreed_cargo_agreement_privacy" //是否同意隐私协议与运输协议
    val PRIVATE_PUB_TIME = "private_pub_time" //隐私协议更新时间
    val LAST_VERSION_CODE = "last_version_code" //上次版本号

    /**
     * 初始化prefs上下文
     *
     * @param context
     */
    fun initContext(context: Context) {
        // The file name takes the package from XApplication, not from the context passed in.
        prefs = context.getSharedPreferences(PREFERENCE_NAME + "_" + XApplication.instance().packageName, Context.MODE_PRIVATE)
    }

    /**
     * 获取Set数据
     *
     * @param name key
     * @return Set
     */
    fun getSetData(name: String): Set<String>? {
        return if (prefs != null) prefs!!.getStringSet(name, null) else null
    }

    /**
     * 新增Set数据
     *
     * @param name key
     * @param value  value
     */
    fun addSetData(name: String, value: String) {
        // The stored set is copied into a fresh HashSet before adding, because the set returned by
        // getStringSet must not be modified in place.
        var set = getSetData(name)

        if (set == null || set.isEmpty()) {
            set = HashSet()
        }
        val set2 = HashSet<String>()

        for (s in set as HashSet<String>) {
            set2.add(s)
        }

        // A value already present leaves the set unchanged, though it is still committed.
        set2.add(value)

        if (prefs != null && prefs!!.edit() != null) {
            prefs!!.edit().putStringSet(name, set2).commit()
        } else {
            LogUtils.log(javaClass, "PreferenceUtils Not Init")
        }
    }

    /**
     * 存入String值
     *
     * @param name key
     * @param originData value
     */
    fun putString(name: String, originData: String? = "") {
        if (prefs != null && prefs!!.edit() != null) {
            prefs!!.edit().putString(name, originData).commit()
        } else {
            LogUtils.log(javaClass, "PreferenceUtils Not Init")
        }
    }

    /**
     * put any Type data
     *
     * @param name key
     * @param originData value
     */
    fun put(name: String, originData: Any?) {
        var originData = originData
        // Null is stored as an empty String.
        if (originData == null) {
            originData = ""
        }

        if (prefs != null && prefs!!.edit() != null) {

            val editor = prefs!!.edit()
            when (originData) {
                is Long -> editor.putLong(name, originData)
                is String -> editor.putString(name, originData)
                is Int -> editor.putInt(name, originData)
                is Boolean -> editor.putBoolean(name, originData)
                is Float -> editor.putFloat(name, originData)
                else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
            }.commit()
        } else {
            LogUtils.log(javaClass, "PreferenceUtils Not Init")
        }
    }

    /**
     * get any Type data
     *
     * @param name key
     * @param <T> type
     * @return data
     */
    operator fun <T> get(name: String, originData: T): T {
        // The default picks the getter: get(key, "") reads a String, get(key, 0) an Int, get(key,
        // 0L) a Long.
        if (prefs != null) {
            if (originData is Long) {
                return prefs!!.getLong(name, originData) as T
            } else if (originData is String) {
                return prefs!!.getString(name, originData) as T
            } else if (originData is Int) {
                return prefs!!.getInt(name, originData) as T
            } else if (originData is Boolean) {
                return prefs!!.getBoolean(name, originData) as T
            } else if (originData is Float) {
                return prefs!!.getFloat(name, originData) as T
            } else {
                throw IllegalArgumentException("SharedPreferences can't be get this type")
            }
        } else {
            LogUtils.log(javaClass, "PreferenceUtils Not Init")
        }

        // Reached only when prefs is null, since every other branch returns or throws.
        return originData
    }


    /**
     * Replaces the address history with an empty set rather than removing the key; when prefs is
     * unset it does nothing and logs nothing.
     */
    fun clearAddress() {
        val result = HashSet<String>()
        if (prefs != null && prefs!!.edit() != null) {
            prefs!!.edit().putStringSet(KEY_ADDRESS_HISTORY, result).commit()
        }
    }

}
