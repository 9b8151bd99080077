package rex.ibaselibrary.base

import android.app.Application
import android.content.Context
import com.tencent.qcloud.tim.uikit.TUIKit
import rex.ibaselibrary.base.tools.CrashHandler
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.utils.PreferenceUtils
import rex.ibaselibrary.utils.UpdateSelfUtils

open class XApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        PreferenceUtils.initContext(this)
        CrashHandler.init(this)
        UpdateSelfUtils.getInstance().init(this)
    }

    /**
     * Starts the plug-ins that wait for the first screen.
     */
    fun initOther() {
        TUIKit.init(this)
    }

    /**
     * True in the consignor app.
     */
    fun isGuest(): Boolean = packageName == Constants.PACKAGE_NAME_GUEST

    /**
     * Called when a notification is clicked.
     */
    open fun startApp(context: Context) {
    }

    companion object {
        private var instance: XApplication? = null

        fun instance() = instance!!
    }
}
