/*
 * Builds the consent line: fixed lead-in text followed by the agreement's name, and only the name
 * is a blue link that opens the agreement page in WebActivity.
 */
package rex.ibaselibrary.utils

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import rex.ibaselibrary.R
import rex.ibaselibrary.activity.WebActivity
import rex.ibaselibrary.curr_pro_unique.common.Constants

object SpanStringUtils {

    /**
     * "我已阅读并同意《会员服务协议》", the agreement's name a link that opens it in the app.
     */
    fun bindMebAgreement(activity: Activity, tv: TextView) {
        val name = activity.getString(R.string.pub_agreement_member)
        // The name goes last, so the span runs from text.length - name.length to text.length; a
        // 7-character lead-in and an 8-character name give the span 7 to 15.
        val text = SpannableString(activity.getString(R.string.pub_agreement_read) + name)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(activity, Constants.WEB_URL_MEMBER_AGREEMENT)
            }

            // Only the colour is set and super is not called, so the link's default underline is
            // not drawn.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(activity, R.color.blue)
            }
        }, text.length - name.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = text
        // Without LinkMovementMethod the TextView would not hand taps to the ClickableSpan.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
