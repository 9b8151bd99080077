/*
 * Shows a confirmation screen after a submission, where the back icon and the done button both
 * close it. The tip text has the help phone number inserted, and that number is made into a blue,
 * non-underlined link that starts a call when tapped.
 */
package com.obbelix.guest.main.action

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_submit_ok.*

class SubmitOkFragment : BaseMainFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_submit_ok
    override fun initData() {

    }

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
        tvDone.setOnClickListener { finish(it) }

        val phoneNum = getString(R.string.help_phone_num)
        // The phone number is filled into the tip template, so it can then be found inside the
        // finished text to mark the link range.
        val tip = String.format(getString(R.string.tip_submit), phoneNum)

        val spannableTip = SpannableString(tip)
        // indexOf finds only the first match, so if the number appeared twice, only the first copy
        // would become the link.
        spannableTip.setSpan(ClickSpan(phoneNum),
            tip.indexOf(phoneNum),
            tip.indexOf(phoneNum) + phoneNum.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvSubmitTip.text = spannableTip
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
        // tapping the number would do nothing.
        tvSubmitTip.movementMethod = LinkMovementMethod.getInstance()
    }

    // A link span bound to one phone number; tapping it starts a call to that number with a label
    // for the submission page.
    inner class ClickSpan(private val phoneNum: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            try {
                callPhone(phoneNum,"提交投诉建议")

                // 点击后移除文本的选中状态
                val text = (widget as TextView).text
                Selection.removeSelection(text as Spannable)
            } catch (e: Exception) {
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Replaces the default link colour and underline so the number is drawn in a fixed
            // blue with no underline.
            ds.color = Color.parseColor("#437CFF")
            ds.isUnderlineText = false
        }
    }
}
