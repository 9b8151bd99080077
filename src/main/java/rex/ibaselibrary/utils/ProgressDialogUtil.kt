package rex.ibaselibrary.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

/**
 * A modal waiting dialog; at most one is shown at a time.
 */
class ProgressDialogUtil {
    private var dialog: ProgressDialog? = null

    fun showProgressDialog(context: Context?, tip: String = "加载中...") {
        if (context == null || (context is Activity && context.isFinishing)) return
        dismiss()
        dialog = ProgressDialog.show(context, null, tip, true, false)
    }

    /**
     * True when a shown dialog was closed.
     */
    fun dismiss(): Boolean {
        val shown = dialog?.isShowing == true
        if (shown) dialog?.dismiss()
        dialog = null
        return shown
    }
}
