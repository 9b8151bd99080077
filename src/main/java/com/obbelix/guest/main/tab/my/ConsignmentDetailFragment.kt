/*
 * Loads one consignment department by id and fills the screen from the response; failures only
 * toast.
 */
package com.obbelix.guest.main.tab.my

import androidx.lifecycle.Observer

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_consignment_detail.*

import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService

/**
 * One consignment department, by the id under Constants.DATA: name, intro, address, route, and its
 * phone with the call dialog.
 */
class ConsignmentDetailFragment : BaseMainFragment() {

    override fun getLayoutId() = R.layout.fragment_consignment_detail

    override fun initView() {
        ivLeft.setOnClickListener { finish(it) }
    }

    override fun initData() {
        // A missing or non-Int argument returns without a request and leaves the screen empty.
        val id = arguments?.getSerializable(Constants.DATA) as? Int ?: return
        APIService.get().consignorDestail(id).ok(Observer {
            val data = it.data ?: return@Observer
            tvName.text = data.name
            tvIntro.text = data.intro
            tvAddress.text = data.address
            // A comma list reads as a chain: "A,B,C" shows as "A - B - C".
            tvRoute.text = data.route?.replace(",", " - ")
            tvPhone.text = data.phone
            // The listener is attached only once data arrives; a null phone makes the tap do
            // nothing.
            ivCallPhone.setOnClickListener { data.phone?.let { phone -> callPhone(phone, "托运部") } }
        }).fail {
            toast(it)
        }.error {
            toast(it)
        }.enqueue(this)
    }
}
