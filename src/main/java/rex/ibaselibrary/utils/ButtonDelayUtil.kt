package rex.ibaselibrary.utils

/**
 * A guard against repeated taps on a button that sends something.
 */
object ButtonDelayUtil {
    private const val MIN_DELAY_TIME = 1000L
    private var lastClickTime = 0L

    /**
     * True when at least a second has passed since the last tap it let through (the tap may go
     * on); false for a tap that follows too soon.
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < MIN_DELAY_TIME) return false
        lastClickTime = now
        return true
    }
}
