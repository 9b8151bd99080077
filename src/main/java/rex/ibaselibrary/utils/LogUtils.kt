/*
 * Writes framed Logcat entries: each call prints a blank line, a header with the caller's
 * position, the values joined by commas and indented, and a closing dash line, all at the level
 * chosen by d, e or v. log and i set mOwn and then log at debug level under the shared TAG. The
 * header looks for a stack frame whose class name contains mOwn and falls back to mOwn itself; d,
 * e and v leave mOwn untouched, so their headers reuse whatever the last log or i call set.
 */
package rex.ibaselibrary.utils

import android.text.TextUtils
import android.util.Log

object LogUtils {
    var TAG = "ibase"

    private var CUT_OFF = "------------------------"
    private var CUT_OFF_END = "------------------------------------------------------------------------------"
    private var SPACE_9 = "         "

    /**
     * Used only to select the Log level in printf and printfLine; any other mark prints nothing.
     */
    private const val D = 745
    private const val E = 421
    private const val V = 674

    var mOwn = ""

    @JvmStatic
    fun log(tagClass: Class<*>, vararg values: String) {
        mOwn = tagClass.simpleName
        d(TAG, *values)
    }

    @JvmStatic
    fun i(tagName: String, vararg values: String) {
        mOwn = tagName
        d(TAG, *values)
    }

    fun d(tag: String, vararg values: String) {
        printf(D, tag, *values)
    }

    fun e(tag: String, vararg values: String) {
        printf(E, tag, *values)
    }

    fun v(tag: String, vararg values: String) {
        printf(V, tag, *values)
    }

    private fun printf(mark: Int, tag: String, vararg values: String) {
        val sb = StringBuilder()
        val length = values.size

        // Example: values a, b, c become "a, b, c"; with no values the body line is just the
        // indent.
        for (i in 0 until length) {
            sb.append(values[i])
            if (i == values.size - 1) {
                break
            }
            sb.append(", ")
        }

        when (mark) {
            D -> {
                printfLine(mark, tag)
                Log.d(tag, SPACE_9 + sb.toString())
                Log.d(tag, CUT_OFF_END)
            }
            E -> {
                printfLine(mark, tag)
                Log.e(tag, SPACE_9 + sb.toString())
                Log.e(tag, CUT_OFF_END)
            }
            V -> {
                printfLine(mark, tag)
                Log.v(tag, SPACE_9 + sb.toString())
                Log.v(tag, CUT_OFF_END)
            }
        }
    }

    private fun getPosition(): String {
        val sb = StringBuilder()
        val stackTraceElement = getTargetStack()
        if (stackTraceElement != null) {
            sb.append("(")
            sb.append(stackTraceElement.fileName)
            sb.append(":")
            sb.append(stackTraceElement.lineNumber)
            sb.append(")")

            return sb.toString()
        }
        // Without a matching frame the header shows mOwn as given, which is empty if log or i was
        // never called.
        return mOwn
    }


    private fun printfLine(mark: Int, tag: String) {
        val info = CUT_OFF + getPosition() + CUT_OFF
        when (mark) {
            D -> {
                Log.d(tag, " ")
                Log.d(tag, info)
            }
            E -> {
                Log.e(tag, " ")
                Log.e(tag, info)
            }
            V -> {
                Log.v(tag, " ")
                Log.v(tag, info)
            }
        }
    }

    private fun getTargetStack(): StackTraceElement? {
        if (TextUtils.isEmpty(mOwn)) {
            return null
        }

        val stackTraces = Thread.currentThread().stackTrace

        for (stackTrace in stackTraces) {
            val className = stackTrace.className
            // Substring match, scanned from the top of the stack, so the first frame whose class
            // name merely contains mOwn wins, including nested or similarly named classes.
            if (className.contains(mOwn)) {
                return stackTrace
            }
        }

        return null
    }
}
