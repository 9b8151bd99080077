/*
 * Collects complaint text and an order number, posts them to the feedback endpoint, and on success
 * opens a confirmation screen. initView prefills the order number from the arguments and wires the
 * back, submit and call buttons. doComplaint reads both fields, rejects empty content and enqueues
 * the request; every callback dismisses the waiting indicator. A success sets isResumeFinish, so
 * when this fragment resumes after the confirmation screen, onResume closes it.
 */
package com.obbelix.guest.main.action

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent

import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService

/**
 * 投诉建议
 *
 */
class ComplaintFragment : BaseMainFragment() {

    /**
     * Set only after a successful submission. onResume checks it so returning from the
     * confirmation screen closes this screen instead of showing the filled form again.
     */
    var isResumeFinish = false
    var mCargoId: String? = null
    var mCargoNo: String? = null

    override fun getLayoutId() = R.layout.fragment_complaint

    override fun initView() {
        arguments?.let {
            mCargoId = it.getString(Constants.CARGO_ID)
            mCargoNo = it.getString(Constants.CARGO_NO)
        }
        // With no CARGO_NO argument, or an empty one, the order field keeps whatever the layout
        // gives it and the user can type one.
        if (!TextUtils.isEmpty(mCargoNo)) {
            requireView().findViewById<EditText>(R.id.etOrderNum).setText(mCargoNo)
        }
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { view ->
            finish(view)
        }
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener { view ->
            //提交投诉
            doComplaint(view)
        }
        // Resolved once while the view is built; the click handler reuses this value.
        val phone = getString(R.string.help_phone_num)
        requireView().findViewById<TextView>(R.id.tvCallHelp).setOnClickListener {
            MobclickAgent.onEvent(activity, "id_contact_customer_service")
            callPhone(phone, "投诉建议")
        }
    }

    private fun doComplaint(view: View) {
        val complaint = requireView().findViewById<AppCompatEditText>(R.id.etComplaint).text.toString()
        val orderNum = requireView().findViewById<EditText>(R.id.etOrderNum).text.toString()
        // Only the content is checked; an empty order number is still sent, as an empty transitId.
        if (TextUtils.isEmpty(complaint)) {
            toast("内容不能为空")
            return
        }
        val req = FeedbackReq()
        req.transitId = orderNum
        req.content = complaint
        val body = APIHelper.getRequestBody(req)
        APIService.get().feedbackSave(body!!)
                .ok(Observer {
                    toast(getString(R.string.do_ok))
                    isResumeFinish = true
                    dismissWaiting()
                    // The nav controller is found from the clicked submit view, so this needs that
                    // view to still be attached.
                    Navigation.findNavController(view).navigate(R.id.action_ComplaintFragment_to_SubmitOkFragment)
                })
                .fail(Observer { t ->
                    toast(t)
                    dismissWaiting()
                })
                .error(Observer { t ->
                    toast(t)
                    dismissWaiting()
                })
                .enqueue(this)
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        if (isResumeFinish) {
            finish()
        }
    }

    /**
     * Plain holder for the two request fields handed to APIHelper.getRequestBody.
     */
    inner class FeedbackReq {
        var transitId: String? = ""
        var content = ""
        //无参
    }
}
