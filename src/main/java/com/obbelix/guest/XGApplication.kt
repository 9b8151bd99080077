/*
 * Stores the application object as a static instance that MainActivity reads, records the version
 * code on upgrade, and relaunches MainActivity in a fresh task when startApp is invoked.
 */
package com.obbelix.guest

import android.content.Context
import android.content.Intent
import android.util.Log
import rex.ibaselibrary.base.XApplication
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.PreferenceUtils

class XGApplication : XApplication() {

    override fun onCreate() {
        super.onCreate()
        // instance() fails on its null assertion if it is called before this line runs.
        instance = this
        // The default of 0 makes a first run count too; the stored code only rises to 42, so the
        // log appears once per upgrade.
        if (42 > PreferenceUtils.get(PreferenceUtils.LAST_VERSION_CODE, 0)) {//最新版本与上次版本号比较
            LogUtils.log(javaClass, "版本更新需要清除历史缓存地址")
            PreferenceUtils.put(PreferenceUtils.LAST_VERSION_CODE, 42)
        }
    }

    /**
     * 通知栏点击后就在这里了
     */
    override fun startApp(context: Context) {
        super.startApp(context)
        Log.e("ibase", "startApp")
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from the application context; CLEAR_TASK
            // discards the existing task so that MainActivity starts fresh with the extra.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("is_tim_notification", true)
        }
        startActivity(intent)
    }

    companion object {
        private var instance: XApplication? = null

        fun instance() = instance!!
    }

}
