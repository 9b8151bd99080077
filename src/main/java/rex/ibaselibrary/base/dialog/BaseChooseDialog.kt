package rex.ibaselibrary.base.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A title, a message and two buttons; an empty cancelText leaves only the ok button, which hands
 * okText to the callback.
 */
class BaseChooseDialog(
    context: Context,
    title: String,
    content: String,
    cancelText: String,
    okText: String,
    callBack: OnTextCallBack? = null
) : AlertDialog(context) {

    init {
        setTitle(title)
        setMessage(content)
        if (cancelText.isNotEmpty()) setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> }
        setButton(BUTTON_POSITIVE, okText) { _, _ -> callBack?.getText(okText) }
    }

    interface OnTextCallBack {
        fun getText(text: String)
    }
}
