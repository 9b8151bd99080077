package rex.ibaselibrary.curr_pro_unique.bean

import java.util.Calendar

/**
 * The load-time picker's columns: the day (today and the six days after it), the part of the day,
 * and the hour within that part (全天 has none).
 */
object OptionsLoadTimeBean {
    private const val DAYS = 7

    /** The second column: the parts of a day. */
    @JvmField
    val op2List: List<String> = listOf("全天", "上午", "下午", "晚上")

    /** The first hour of each part, and the hour after its last. */
    private val hours = listOf(0 to 0, 6 to 12, 12 to 18, 18 to 24)

    /** The start (milliseconds, local midnight) of each day of the first column. */
    fun getOp1List(): List<Long> {
        val day = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return (0 until DAYS).map {
            val start = day.timeInMillis
            day.add(Calendar.DAY_OF_MONTH, 1)
            start
        }
    }

    /** The first column's labels: 今天, 明天, 后天, then "M月d日". */
    fun getOp1ListStr(): List<String> {
        val calendar = Calendar.getInstance()
        return getOp1List().mapIndexed { i, start ->
            when (i) {
                0 -> "今天"
                1 -> "明天"
                2 -> "后天"
                else -> {
                    calendar.timeInMillis = start
                    "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日"
                }
            }
        }
    }

    /** The third column for the part of the day at index type: its hours, "HH:00". */
    fun getOp3List(type: Int): List<String> {
        val (from, until) = hours.getOrElse(type) { 0 to 0 }
        return (from until until).map { String.format("%02d:00", it) }
    }

    /** The text of a choice, e.g. "明天 上午 08:00" or "今天 全天". */
    fun getDataDes(options1: Int, options2: Int, option3: Int): String {
        val day = getOp1ListStr().getOrElse(options1) { "" }
        val part = op2List.getOrElse(options2) { "" }
        val hour = getOp3List(options2).getOrNull(option3) ?: return "$day $part"
        return "$day $part $hour"
    }
}
