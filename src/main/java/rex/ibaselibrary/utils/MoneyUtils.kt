package rex.ibaselibrary.utils

object MoneyUtils {

    /**
     * Fen as yuan with two decimals and no unit: 10000 gives "100.00".
     */
    @JvmStatic
    fun to2fYuan(fen: Int): String = String.format("%.2f", fen / 100.0)
}
