package rex.ibaselibrary.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * A bill's day from its time in milliseconds, e.g. "2024-05-03".
     */
    fun getBillDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))

    /**
     * A bill's month from its time in milliseconds, 0-based as Calendar.MONTH: May gives 4.
     */
    fun getBillMonth(time: Long): Int = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.MONTH)

    /**
     * A day and minute from a time in milliseconds, e.g. "2024-05-03 14:05".
     */
    fun getStringDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))

    /**
     * When a cargo was published, as its list shows it, e.g. "05-03 14:20".
     */
    fun getPubDate(time: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(time))
}
