/*
 * Offers an app update in a dialog over whichever activity is resumed. init registers lifecycle
 * callbacks that keep a weak reference to the resumed activity and drop it on pause, so
 * showDialog, which may be called from anywhere, finds the screen in front or quietly does
 * nothing. The positive button hands the download address to an app that can view it.
 */
package rex.ibaselibrary.utils

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import rex.ibaselibrary.curr_pro_unique.bean.CheckUpdateBean
import java.lang.ref.WeakReference

/**
 * The dialog that offers a newer version. It shows over the activity in front, which init follows.
 */
class UpdateSelfUtils private constructor() {
    /**
     * Weak, so this singleton does not keep a closed activity alive.
     */
    private var current: WeakReference<Activity>? = null

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // Compared by identity, so the pause of some other activity leaves the stored one
                // in place.
                if (current?.get() === activity) current = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * The new version's name and what changed; 立即更新 opens its download address. With
     * canCancel the dialog also offers 以后再说 and closes on back.
     */
    fun showDialog(bean: CheckUpdateBean, iconRes: Int, canCancel: Boolean) {
        // Null before init, between a pause and the next resume, or once the activity is
        // collected: then no dialog is shown.
        val activity = current?.get() ?: return
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setIcon(iconRes)
            .setTitle("发现新版本 ${bean.versionName ?: bean.versionCode}")
            .setMessage(bean.content ?: "")
            .setCancelable(canCancel)
            .setPositiveButton("立即更新") { _, _ -> download(activity, bean.url) }
        // Without canCancel there is no second button and back does not close the dialog, so only
        // 立即更新 leaves it.
        if (canCancel) builder.setNegativeButton("以后再说", null)
        builder.show()
    }

    private fun download(activity: Activity, url: String?) {
        // A null or empty address makes the tap merely close the dialog.
        if (TextUtils.isEmpty(url)) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No app can open the address: it is logged and nothing else happens.
            LogUtils.e("UpdateSelfUtils", "no browser for $url")
        }
    }

    companion object {
        private val instance = UpdateSelfUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
