package rex.ibaselibrary.base

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.tencent.qcloud.tim.uikit.TUIKit
import rex.ibaselibrary.base.tools.CrashHandler
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.db.AppDatabase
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
     * The address history is written from a screen's click, so queries may run on the main thread.
     */
    private val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "ibase.db").allowMainThreadQueries().build()
    }

    /**
     * Called when a notification is clicked.
     */
    open fun startApp(context: Context) {
    }

    companion object {
        private var instance: XApplication? = null

        fun instance() = instance!!

        /**
         * The app's database, opened on first use; null before the application starts.
         */
        fun appDatabase(): AppDatabase? = instance?.database
    }
}
