/*
 * Shows a non-cancelable agreement dialog at the bottom end of the screen, whose body is a
 * formatted sentence with two tappable agreement labels. onCreate inflates dialog_agreement, wires
 * the buttons to the caller's OnCallBack and builds the spanned text. tvOk calls ok() and then
 * dismisses, while tvCancel only calls cancel() and leaves the dialog showing.
 */
package rex.ibaselibrary.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import rex.ibaselibrary.R
import rex.ibaselibrary.view.ClickSpan

class BaseAgreementDialog(context: Context, var mOnCallBack: OnCallBack?) : Dialog(context, R.style.CustomDialog) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            setWindowAnimations(R.style.BaseDialogAnim)
            setGravity(Gravity.END or Gravity.BOTTOM)
            // Inside window?.run this resolves to the Dialog, so back presses cannot close it and
            // the user has to tap a button.
            setCancelable(false)
            val lp = attributes
            lp.width = -1
            lp.height = -2
            attributes = lp

            val root = View.inflate(context, R.layout.dialog_agreement, null)
            val tvCancel = root.findViewById<TextView>(R.id.tvCancel)
            val tvOk = root.findViewById<TextView>(R.id.tvOk)
            val tvContent = root.findViewById<TextView>(R.id.tvContent)

            tvCancel.setOnClickListener {
                mOnCallBack?.cancel()
            }

            tvOk.setOnClickListener {
                mOnCallBack?.ok()
                dismiss()
            }

            val prefix = context.getString(R.string.agreement_des)
            val prefixCargoAgreement =
                context.getString(R.string.cargo_agreement_privacy)

            val prefixUmengAgreement =
                context.getString(R.string.umeng_agreement_privacy)

            // agreement_des needs two %s slots: the cargo label fills the first and the umeng
            // label the second.
            val content = String.format(
                prefix,
                prefixCargoAgreement,
                prefixUmengAgreement
            )

            val spannableString = SpannableString(
                content
            )

            val cargoPrivacy = ClickSpan(
                AgreementClickListener(
                    this
                )
            )

            val umengPrivacy = ClickSpan(
                UmengClickListener(
                    this
                )
            )


            // The span covers the first occurrence of the label, so a 4-character label found at
            // index 5 spans 5 to 9. The label must appear in content for indexOf to give a valid
            // start.
            spannableString.setSpan(
                cargoPrivacy,
                content.indexOf(prefixCargoAgreement),
                content.indexOf(prefixCargoAgreement) + prefixCargoAgreement.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                umengPrivacy,
                content.indexOf(prefixUmengAgreement),
                content.indexOf(prefixUmengAgreement) + prefixUmengAgreement.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvContent.text = spannableString
            // LinkMovementMethod routes taps inside tvContent to the two click spans.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            root.minimumWidth = 10000
            setContentView(root)
        }
    }

    interface OnCallBack {
        fun cancel()
        fun ok()
    }
}
