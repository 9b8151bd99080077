/*
 * Converts between dp and px using the display density, and formats weight and size ranges as
 * suffix strings.
 */
package rex.ibaselibrary.utils

import android.content.Context

/**
 * ui操作工具类
 */
object UtilsUI {

    fun dp2px(dpValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, so 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun px2dip(pxValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun getWeightInfo(weightMin : Double,weightMax :Double):String{

        // Bounds of zero or less count as absent: (2.0, 5.0) gives " · 2.0-5.0吨", (0.0, 5.0) gives
        // " · 5.0吨", (0.0, 0.0) gives "".
        return if (weightMin > 0) {
            if (weightMax > 0) {
                " · $weightMin-${weightMax}吨"
            }else{
                " · $weightMin" + "吨"
            }
        } else {
            if (weightMax > 0) {
                " · $weightMax" + "吨"
            }else{
                ""
            }
        }
    }

    fun getSizeInfo(sizeMin : Double,sizeMax :Double):String{

        // Same rules as getWeightInfo, with 方 as the unit.
        return if (sizeMin > 0) {
            if (sizeMax > 0) {
                " · $sizeMin-$sizeMax" + "方"
            }else{
                " · $sizeMin" + "方"
            }
        } else {
            if (sizeMax > 0) {
                " · $sizeMax" + "方"
            }else{
                ""
            }
        }
    }
}
