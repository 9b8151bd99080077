package rex.ibaselibrary.base.dialog

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * A title, one text field with its hint, and two buttons; the ok button hands the typed text to
 * the callback.
 */
class BaseInputTextDialog(
    activity: Activity,
    title: String,
    hint: String,
    cancelText: String,
    okText: String,
    callBack: OnTextCallBack
) : AlertDialog(activity) {

    init {
        val input = EditText(activity)
        input.hint = hint
        input.id = android.R.id.edit
        input.setSingleLine()
        setTitle(title)
        setView(input, 48, 24, 48, 0)
        setButton(BUTTON_NEGATIVE, cancelText) { _, _ -> }
        setButton(BUTTON_POSITIVE, okText) { _, _ -> callBack.getText(input.text.toString()) }
    }

    interface OnTextCallBack {
        fun getText(text: String)
    }
}
