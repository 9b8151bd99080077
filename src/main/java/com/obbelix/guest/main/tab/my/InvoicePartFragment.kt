/*
 * Loads the user's stored invoice details into six text fields and lets the user submit them for
 * review. initData fetches the record, fills the fields, keeps its check status in mCheckStatus
 * and relabels tvNext. A tvNext tap then reads mCheckStatus to either echo the label or call
 * saveInvoice, which validates, posts and closes on success. Each request shows a waiting
 * indicator and dismisses it on ok, fail or error.
 */
package com.obbelix.guest.main.tab.my

import android.widget.EditText

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_invoice.*

import rex.ibaselibrary.curr_pro_unique.bean.Invoice
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService

class InvoicePartFragment : BaseMainFragment() {
    /**
     * Stays -2 until a loaded record overwrites it, so a tap before loading, or with no record,
     * goes to the save branch.
     */
    var mCheckStatus = -2//发票的审核状态 “审核状态：-1审核不通过，0待审核 1审核通过,-2未录入,”

    override fun getLayoutId(): Int {
        return R.layout.fragment_invoice
    }

    override fun initView() {
        ivLeft.setOnClickListener {
            finish(it)
        }
        tvNext.setOnClickListener {
            // Statuses 0 and 1 only toast the label InvoiceGet set; -1 and any other value submit
            // the form.
            if (mCheckStatus==0){//待审核的时候
                toast(tvNext.text.toString())
            }else if (mCheckStatus==1){
                toast(tvNext.text.toString())
                //审核通过
            }else if (mCheckStatus==-1){//审核不通过
                //重新提交
                saveInvoice()
            }else{
                //保存
                saveInvoice()
            }
        }
    }

    override fun initData() {
        InvoiceGet()
    }

    // 获取发票信息
    fun InvoiceGet() {
        showWaiting()
        APIService.get().invoiceGet().ok({
            // With no data in the response the fields and label stay unchanged, but the waiting
            // indicator is still dismissed.
            it?.data?.let { invoice ->
                etUnitName.setText(invoice.name)
                etTaxIdfNum.setText(invoice.taxCode)
                etRegisteredAddress.setText(invoice.address)
                etPhone.setText(invoice.phone)
                etBankDeposit.setText(invoice.bankName)
                etBankAccount.setText(invoice.bankCardNo)
                mCheckStatus = invoice.checkStatus
                if (invoice.checkStatus==0){
                    tvNext.text = ("待审核")
                }else if (invoice.checkStatus==1) {
                    tvNext.text = ("审核通过")
                }else if(invoice.checkStatus==-1){
                    invoice.checkMsg?.let {it1 -> toast(it1) }
                    tvNext.text = ("重新提交")
                }else{
                    tvNext.text = ("提交审核")
                }
            }
            dismissWaiting()
        }).fail {
            toast(it)
            dismissWaiting()
        }.error {
            toast(it)
            dismissWaiting()
        }.enqueue(this)
    }

    //发票信息录入
    fun saveInvoice() {
        val invoice = Invoice().apply {
            val ets = arrayOf(etUnitName, etTaxIdfNum, etRegisteredAddress, etPhone, etBankDeposit, etBankAccount)
            // Nothing is assigned or sent if a field is empty, since checkInput has already shown
            // that field's hint.
            if (checkInput(*ets)) {
            name = etUnitName.text.toString()
            taxCode = etTaxIdfNum.text.toString()
            address = etRegisteredAddress.text.toString()
            phone = etPhone.text.toString()
            bankName = etBankDeposit.text.toString()
            bankCardNo = etBankAccount.text.toString()

            // A null request body skips the call without showing the waiting indicator.
            APIHelper.getRequestBody(this)?.apply {
                showWaiting()
                APIService.get().invoiceSave(this).ok({
                    toast(getString(R.string.do_ok))
                    dismissWaiting()
                    finish()
                }).fail {
                    toast(it)
                    dismissWaiting()
                }.error {
                    toast(it)
                    dismissWaiting()
                }.enqueue(this@InvoicePartFragment)
            }
        }
        }
    }

    /**
     * Stops at the first empty field in argument order, so empty etUnitName and etPhone toast only
     * the unit name hint; whitespace-only text counts as filled.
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
}
