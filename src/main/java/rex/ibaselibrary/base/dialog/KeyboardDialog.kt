package rex.ibaselibrary.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import rex.ibaselibrary.R

/**
 * A number pad at the bottom of the screen: the keys type a number (one decimal point at most),
 * 确定 hands it to the callback with the chosen unit and closes. With isShowUnit the price units
 * (趟, 吨, 方) are offered, else the unit is "". input is the number shown when it opens.
 */
class KeyboardDialog(
    context: Context,
    private val callBack: OnTextCallBack,
    private val isShowUnit: Boolean = false,
    input: String = "",
    title: String = ""
) : Dialog(context) {

    private val tvInput: TextView
    private val rgUnit: RadioGroup

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(context, R.layout.dialog_keyboard, null)
        view.findViewById<TextView>(R.id.tvKeyboardTitle).text = title
        tvInput = view.findViewById(R.id.tvKeyboardInput)
        tvInput.text = input
        rgUnit = view.findViewById(R.id.rgKeyboardUnit)
        rgUnit.visibility = if (isShowUnit) View.VISIBLE else View.GONE
        val digits = listOf(
            R.id.tvKey0, R.id.tvKey1, R.id.tvKey2, R.id.tvKey3, R.id.tvKey4,
            R.id.tvKey5, R.id.tvKey6, R.id.tvKey7, R.id.tvKey8, R.id.tvKey9
        )
        digits.forEachIndexed { digit, id ->
            view.findViewById<View>(id).setOnClickListener { tvInput.append(digit.toString()) }
        }
        view.findViewById<View>(R.id.tvKeyDot).setOnClickListener {
            if (!tvInput.text.contains(".")) tvInput.append(if (tvInput.text.isEmpty()) "0." else ".")
        }
        view.findViewById<View>(R.id.tvKeyDel).setOnClickListener {
            if (tvInput.text.isNotEmpty()) tvInput.text = tvInput.text.subSequence(0, tvInput.text.length - 1)
        }
        view.findViewById<View>(R.id.tvKeyOk).setOnClickListener { done() }
        setContentView(view)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Nothing typed (or only a point): stays open. */
    private fun done() {
        val number = tvInput.text.toString().toDoubleOrNull() ?: return
        val unit = if (isShowUnit) findViewById<RadioButton>(rgUnit.checkedRadioButtonId).text.toString() else ""
        dismiss()
        callBack.getInput(number, unit)
    }

    interface OnTextCallBack {
        fun getInput(number: Double, unit: String)
    }
}
