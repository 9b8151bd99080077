/*
 * Collects an invoice recipient's name, address and phone number and saves them to the server. The
 * save button runs checkInput over the three fields in that order and stops at the first empty
 * one. After that it builds an InvoiceAddress, turns it into a request body with APIHelper and
 * posts it. A waiting dialog covers the request and is dismissed on success, failure or error. On
 * success the screen closes.
 */
package com.obbelix.guest.main.action

import android.text.TextUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import rex.ibaselibrary.curr_pro_unique.bean.InvoiceAddress
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService

/**
 * 输入发票收件地址
 */
class InvoiceAddressFragment : BaseMainFragment() {
    /**
     * Sent as the address id only when it is non-empty; otherwise the request carries no id.
     */
    var addressId: String? = null //地址id

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft)
                .setOnClickListener {
                    finish(it)
                }

        requireView().findViewById<TextView>(R.id.tvSave)
                .setOnClickListener {
                    saveAddress()
                }
    }

    fun saveAddress() {
        // Arguments are checked in order, so an empty name is reported before an empty address or
        // phone.
        if (checkInput(requireView().findViewById(R.id.etPersonName),
                        requireView().findViewById(R.id.etAddress),
                        requireView().findViewById(R.id.etPhone)
                )) {

            val params = InvoiceAddress()
            params.name = requireView().findViewById<EditText>(R.id.etPersonName).text.toString()
            params.address = requireView().findViewById<EditText>(R.id.etAddress).text.toString()
            params.phone = requireView().findViewById<EditText>(R.id.etPhone).text.toString()
            if (!TextUtils.isEmpty(addressId)) params.id = addressId

            val body = APIHelper.getRequestBody(params)
            // If APIHelper returns no body, nothing is sent and no waiting dialog appears.
            if (body != null) {
                showWaiting()
                APIService.get().invoiceAddressSave(body)
                        .ok {
                            toast(getString(R.string.do_ok))
                            dismissWaiting()
                            // The screen closes only after a successful save, so the user can
                            // correct the input and retry after a failure.
                            finish()
                        }.fail {
                            toast(it)
                            dismissWaiting()
                        }.error {
                            toast(it)
                            dismissWaiting()
                        }.enqueue(this)
            }
        }
    }

    /**
     * A field is empty only when its text has length zero, so whitespace passes. The hint of the
     * first empty field is shown as the toast message.
     */
    private fun checkInput(vararg ets: EditText): Boolean {
        ets.forEach {
            if (it.text.toString().isEmpty()) {
                toast(it.hint)
                return false
            }
        }
        return true
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invoice_address_edit
    }
}
