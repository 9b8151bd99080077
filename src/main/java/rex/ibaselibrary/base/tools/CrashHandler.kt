package rex.ibaselibrary.base.tools

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the log of an uncaught exception to the file getCrashLogPath("") names, then hands the
 * exception on to the handler that was there before it (the system's, which ends the app).
 */
object CrashHandler : Thread.UncaughtExceptionHandler {
    private var appContext: Context? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            previous = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    /**
     * The path of the crash log crash<name>.log, in the folder crash of the app's files.
     */
    fun getCrashLogPath(name: String): String {
        return File(File(appContext!!.filesDir, "crash"), "crash$name.log").path
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val stack = StringWriter()
            e.printStackTrace(PrintWriter(stack))
            val context = appContext!!
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val file = File(getCrashLogPath(""))
            file.parentFile?.mkdirs()
            file.writeText(
                "time: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}\n" +
                        "app: ${info.versionName}(${info.versionCode})\n" +
                        "device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n" +
                        "thread: ${t.name}\n" +
                        stack
            )
        } catch (ignored: Exception) {
        }
        previous?.uncaughtException(t, e)
    }
}
