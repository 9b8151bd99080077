/*
 * Final step of publishing a cargo listing: it shows the activity's shared currGoodsPub, lets the
 * user edit its unload limit, pay type, expected price, load time, joint option, phone permission
 * and service tags, and writes each choice straight back into that object. initView wires the
 * listeners and builds the tag adapter, and initData fills the controls and the tag list from
 * currGoodsPub. Both publish buttons go through checkOk and then a fast-click guard before
 * pubGoods sends the object. pubGoods marks it public (0) or private (1), and on success it posts
 * refresh events and pops back to the main fragment.
 */
package com.obbelix.guest.main.tab.pub

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent

import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.base.dialog.BaseListChooseDialog
import rex.ibaselibrary.base.dialog.KeyboardDialog
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.CommonFilterBean
import rex.ibaselibrary.curr_pro_unique.bean.OptionsLoadTimeBean
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.ButtonDelayUtil
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.PreferenceUtils
import rex.ibaselibrary.utils.SpanStringUtils
import kotlin.math.roundToInt

/**
 * @describe 发布确认页面
 */
class PubConfirmFragment : BaseMainFragment() {
    /**
     * Set in initView by a non-null cast of the host activity, so the fragment must be hosted by
     * MainActivity; every write to the listing goes through its currGoodsPub.
     */
    var mAct: MainActivity? = null
    /**
     * Backs the service-tag grid; initData fills it, and its items' isChoose flags are the source
     * for getMultiSelectStr.
     */
    var mAdapterServiceTag: BaseQuickAdapter<CommonFilterBean, BaseViewHolder>? =
        null
    var mLoadTimeView: OptionsPickerView<String>? = null //装货时间选择器

    override fun getLayoutId(): Int = R.layout.fragment_pub_confirm

    /**
     * Tapping the label can only check the box, never uncheck it, so a label tap always reaches
     * the box's checked-change listener with isChecked = true.
     */
    fun bindCbTv(cb: CheckBox, tv: TextView) {
        tv.setOnClickListener {
            cb.isChecked = true
        }
    }

    override fun initView() {
        mAct = activity as MainActivity
        LogUtils.log(
            javaClass,
            "getCurrGoodsPub", mAct?.currGoodsPub?.toString() ?: "null"
        )
        view!!.findViewById<RelativeLayout>(R.id.ivLeft)
            .setOnClickListener { finish(it) }
        view!!.findViewById<TextView>(R.id.tvLoadTime)
            .setOnClickListener {
                mLoadTimeView?.show()
            }
        activity?.run {
            SpanStringUtils.bindMebAgreement(
                this
                , findViewById<TextView>(R.id.tvAgreement)
            )
        }

        view!!.findViewById<TextView>(R.id.tvUnloadLimitTime)
            .setOnClickListener {
                activity?.run {
                    BaseListChooseDialog(
                        this,
                        getString(R.string.unload_limit_time),
                        arrayListOf(
                            "到即卸", "1日内卸", "2日内卸", "电议"
                        ),
                        object : BaseListChooseDialog.OnTextCallBack<String> {
                            override fun getText(text: String) {
                                findViewById<TextView>(R.id.tvUnloadLimitTime).text = text
                                mAct?.currGoodsPub?.unloadTime = text
                            }
                        }
                    ).show()
                }
            }

        view!!.findViewById<TextView>(R.id.tvPayType)
            .setOnClickListener {
                activity?.run {
                    BaseListChooseDialog(
                        this,
                        getString(R.string.pay_type),
                        arrayListOf(
                            "线下支付"
                        ),
                        object : BaseListChooseDialog.OnTextCallBack<String> {
                            override fun getText(text: String) {
                                findViewById<TextView>(R.id.tvPayType).text = text
                                if (text == "线下支付")
                                    mAct?.currGoodsPub?.payType = 0
                                else mAct?.currGoodsPub?.payType = 1
                            }
                        }
                    ).show()
                }
            }

        view!!.findViewById<TextView>(R.id.tvPubPub).setOnClickListener {
            if (checkOk())
                if (ButtonDelayUtil.isFastClick()) {
                    pubGoods(0)
                }
        }

        // Private publish: the hint dialog is shown while the stored counter is 3 or less, and the
        // counter goes up each time the dialog is shown. From 0 the dialog appears four times
        // (stored 0, 1, 2, 3 becoming 4), and from then on pubGoods(1) runs directly.
        view!!.findViewById<TextView>(R.id.tvChooseDriver).setOnClickListener {
            if (checkOk())
                if (ButtonDelayUtil.isFastClick()) {
                    //弹出是否进行直接发布
                    val privatePubTimes = PreferenceUtils.get(PreferenceUtils.PRIVATE_PUB_TIME, 0)
                    // The counter is only read and written here, so it counts dialog showings, not
                    // successful private publishes.
                    if (privatePubTimes > 3) {
                        pubGoods(1)
                    } else {
                        PreferenceUtils.put(PreferenceUtils.PRIVATE_PUB_TIME, privatePubTimes + 1)
                        activity?.run {
                            BaseChooseDialog(
                                this,
                                "提示",
                                "您将通过私密模式发布货源，仅指定司机受到邀请，如希望更多司机接单，请选择公开发布",
                                getString(R.string.cancel),
                                getString(R.string.confirm),
                                object : BaseChooseDialog.OnTextCallBack {
                                    override fun getText(text: String) {
                                        pubGoods(1)
                                    }
                                }
                            ).show()
                        }
                    }
                }
        }

        view!!.findViewById<TextView>(R.id.tvExpectedPrice).setOnClickListener {
            activity?.run {
                KeyboardDialog(
                    this, object : KeyboardDialog.OnTextCallBack {
                        // The label is built from the raw Double, so 12.5 with unit "吨" shows as
                        // "12.5元/吨".
                        override fun getInput(number: Double, unit: String) {
                            findViewById<TextView>(R.id.tvExpectedPrice).text = number.toString() + "元" + "/" + unit
                            // The price is stored in cents, rounded to the nearest one. For
                            // example, 12.5 becomes 1250 and 19.99 (1998.99... in binary) 1999.
                            mAct?.currGoodsPub?.expectPrice = (number * 100).roundToInt()
                            mAct?.currGoodsPub?.priceUnit = unit
                        }
                    }, true, "", getString(R.string.expected_price)).show()
            }
        }
        // Together with the cbPhonePrice listener this keeps the typed price and "phone price"
        // mutually exclusive. Any non-empty price text unchecks the box. Checking the box clears
        // the text, and that empty text lands in the else branch below, which resets expectPrice
        // to 0 and priceUnit to "".
        view!!.findViewById<TextView>(R.id.tvExpectedPrice).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        view!!.findViewById<CheckBox>(R.id.cbPhonePrice).isChecked = false
                    } else {
                        mAct?.currGoodsPub?.expectPrice = 0
                        mAct?.currGoodsPub?.priceUnit = ""
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            }
        )
        bindCbTv(
            view!!.findViewById<CheckBox>(R.id.cbPhonePrice)
            , view!!.findViewById(R.id.tvPhonePrice)
        )
        bindCbTv(
            view!!.findViewById<CheckBox>(R.id.cbJoint)
            , view!!.findViewById(R.id.tvJoint)
        )
        bindCbTv(
            view!!.findViewById<CheckBox>(R.id.cbUnJoint)
            , view!!.findViewById(R.id.tvUnJoint)
        )
        bindCbTv(
            view!!.findViewById<CheckBox>(R.id.cbAllowPhone)
            , view!!.findViewById(R.id.tvAllowPhone)
        )
        bindCbTv(
            view!!.findViewById<CheckBox>(R.id.cbUnAllowPhone)
            , view!!.findViewById(R.id.tvUnAllowPhone)
        )

        view!!.findViewById<CheckBox>(R.id.cbPhonePrice)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    view!!.findViewById<TextView>(R.id.tvExpectedPrice).text = ""
                }
            }

        // The two joint boxes refuse to be both unchecked. If the user unchecks this one while
        // cbUnJoint is off, it is re-checked. That fires this listener again with isChecked =
        // true, which then calls checkJoin.
        view!!.findViewById<CheckBox>(R.id.cbJoint)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (view!!.findViewById<CheckBox>(R.id.cbUnJoint).isChecked || isChecked) {
                    checkJoin()
                } else {
                    buttonView.isChecked = true
                }
            }

        view!!.findViewById<CheckBox>(R.id.cbUnJoint)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (view!!.findViewById<CheckBox>(R.id.cbJoint).isChecked || isChecked) {
                    checkJoin()
                } else {
                    buttonView.isChecked = true
                }
            }

        // The two phone boxes work like a radio pair: checking one unchecks the other and records
        // 1 or 0. Unchecking a box directly leaves phoneAllow at its last value.
        view!!.findViewById<CheckBox>(R.id.cbAllowPhone)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    view!!.findViewById<CheckBox>(R.id.cbUnAllowPhone).isChecked = false
                    mAct?.currGoodsPub?.phoneAllow = 1
                }
            }
        view!!.findViewById<CheckBox>(R.id.cbUnAllowPhone)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    view!!.findViewById<CheckBox>(R.id.cbAllowPhone).isChecked = false
                    mAct?.currGoodsPub?.phoneAllow = 0
                }
            }
        mAdapterServiceTag = object : BaseQuickAdapter<CommonFilterBean, BaseViewHolder>(
            R.layout.item_filter_option, null
        ) {
            // Selection state is shown twice, by the text view's selected state and by the
            // visibility of the tick image, both taken from bean.isChoose.
            override fun convert(holder: BaseViewHolder, bean: CommonFilterBean) {
                holder.getView<TextView>(R.id.tvOptionName)?.apply {
                    text = bean.optionName
                    isSelected = bean.isChoose
                }
                if (bean.isChoose)
                    holder.getView<ImageView>(R.id.ivSelect).visibility = View.VISIBLE
                else
                    holder.getView<ImageView>(R.id.ivSelect).visibility = View.GONE
            }
        }
        mAdapterServiceTag?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Toggles the tapped tag, redraws just that row and then rebuilds serviceTag from
                // the whole list, so the stored string always matches the current selection.
                val data = adapter.data
                (data[position] as CommonFilterBean).apply {
                    isChoose = !isChoose
                    adapter.notifyItemChanged(position)
                    mAct?.currGoodsPub?.apply {
                        serviceTag =  getMultiSelectStr()
                    }
                }
            }
        })
        // Four columns, so the eight tags built in initData fill two rows.
        view!!.findViewById<RecyclerView>(R.id.rvOtherRequire).layoutManager =
            GridLayoutManager(context, 4)
        view!!.findViewById<RecyclerView>(R.id.rvOtherRequire).adapter = mAdapterServiceTag


        // The agreement tick lives only in the ImageView's selected state. checkOk reads it from
        // there, and it is not written to currGoodsPub.
        view!!.findViewById<RelativeLayout>(R.id.rlAccept).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.ivAccept).apply {
                isSelected = !isSelected
            }
            LogUtils.log(
                javaClass,
                "ivAccept.isSelected " + view!!.findViewById<ImageView>(R.id.ivAccept).isSelected
            )
        }

    }

    /**
     * Maps the two boxes to joint: both checked gives 2, only cbJoint gives 1, only cbUnJoint
     * gives 0, and neither also gives 0.
     */
    private fun checkJoin() {
        if (view!!.findViewById<CheckBox>(R.id.cbUnJoint).isChecked &&
            view!!.findViewById<CheckBox>(R.id.cbJoint).isChecked
        ) {
            mAct?.currGoodsPub?.joint = 2
        } else if (view!!.findViewById<CheckBox>(R.id.cbJoint).isChecked) {
            mAct?.currGoodsPub?.joint = 1
        } else if (view!!.findViewById<CheckBox>(R.id.cbUnJoint).isChecked) {
            mAct?.currGoodsPub?.joint = 0
        } else {
            // 都没选 随便
            mAct?.currGoodsPub?.joint = 0
        }
    }

    /**
     * Joins the names of the chosen tags with commas. Choosing "到付" and "需雨布" builds "到付,需雨布," and
     * then drops the trailing comma to give "到付,需雨布". With nothing chosen it returns "".
     */
    private fun getMultiSelectStr(): String {
        var selectStr = ""
        mAdapterServiceTag?.data?.forEach {
            if (it.isChoose) {
                selectStr += "${it.optionName},"
            }
        }
        if (selectStr.length > 1)
            if (selectStr.last() == ',')
                selectStr = selectStr.substring(0, selectStr.lastIndex)
        return selectStr
    }

    /**
     * type is stored as recruitType: 0 for a public listing from tvPubPub, 1 for a private one
     * from tvChooseDriver.
     */
    fun pubGoods(type: Int) {
        mAct?.currGoodsPub?.apply {
            // Whatever the pay-type dialog set, the request is sent with payType 0.
            payType = 0
            recruitType = type//接收码，0：公开，1私密
            unloadTimestamp = 0//卸货期限，传0
            LogUtils.log(javaClass, toString())
            // If no request body can be built, the method returns without sending anything or
            // showing a message.
            val body = APIHelper.getRequestBody(this) ?: return
            APIService.get().pubGoods(body)
                .ok {
                    // On a private success it first posts EVENT_TO_DIRECTDRIVER with the new
                    // cargoId and then UPDATE_SOURCE_LIST; a public success posts only
                    // UPDATE_SOURCE_LIST. Both paths then pop to the main fragment.
                    if (type == 1) {
                        MobclickAgent.onEvent(activity, "id_direct_choose_truck")
                        toast("私密模式发布成功，请邀请司机接单")
                        updateEventInfo(BaseEventInfo(EventConstants.EVENT_TO_DIRECTDRIVER, it.data.cargoId.toString()))
                        updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))
                        findNavController().navigate(R.id.action_PubConfirmFragment_Pop_MainFragment)
                    } else {
                        MobclickAgent.onEvent(activity, "id_pub_all")
                        toast("发布成功")
                        updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))
                        findNavController().navigate(R.id.action_PubConfirmFragment_Pop_MainFragment)
                    }
                }.fail {
                    toast(it)
                }.error {
                    toast(it)
                }.enqueue(this@PubConfirmFragment)
        }
    }

    /**
     * The checks run in order and only the first failure is toasted: agreement tick, unload limit,
     * load time, then price. A price of 0 or less passes only when cbPhonePrice is checked. If
     * currGoodsPub is null, every field check is skipped and the method returns true.
     */
    fun checkOk(): Boolean {
        if (!view!!.findViewById<ImageView>(R.id.ivAccept).isSelected) {
            toast("尚未同意协议")
            return false
        } else mAct?.currGoodsPub?.apply {
            when {
                unloadTime.isNullOrEmpty() -> {
                    toast("未填 卸货期限")
                    return false
                }
                loadTime.isNullOrEmpty() -> {
                    toast("未填 装货时间")
                    return false
                }
                unloadTime.isNullOrEmpty() -> {
                    toast("未填 卸货期限")
                    return false
                }
                expectPrice <= 0 && !view!!.findViewById<CheckBox>(R.id.cbPhonePrice).isChecked -> {
                    toast("未填 期待运价")
                    return false
                }
                else -> {
                }
            }
        }
        return true
    }

    fun showDialog() {
        activity ?: return
        BaseListChooseDialog(
            activity ?: return,
            "测试",
            arrayListOf("1", "2", "3", "4", "5", "6", "7", "8"),
            object : BaseListChooseDialog.OnTextCallBack<String> {
                override fun getText(text: String) {
                    toast(text)
                }
            }
        ).show()
    }

    /**
     * Builds the load-time picker, copies currGoodsPub into the controls, seeds the service-tag
     * list and starts watching for keyboard events. Setting the controls fires the listeners from
     * initView, which write back into currGoodsPub.
     */
    override fun initData() {
        // Captured by the change listener below to tell when the second column actually changed,
        // so the third column is rebuilt only on that change.
        var lastOp2Type = 0
        //装货时间选择器
        mLoadTimeView = OptionsPickerBuilder(
            activity,
            OnOptionsSelectListener { op1, op2Type, op3, v ->
                LogUtils.log(javaClass, op1.toString(), op2Type.toString(), op3.toString())
                // The label is built from the three selected indexes, while loadTimestamp takes
                // only the first column's entry from getOp1List().
                val text: String = OptionsLoadTimeBean.getDataDes(op1, op2Type, op3)
                view!!.findViewById<TextView>(R.id.tvLoadTime).apply {
                    setText(text)
                }
                mAct?.currGoodsPub?.loadTime = text
                mAct?.currGoodsPub?.loadTimestamp =
                    OptionsLoadTimeBean.getOp1List()[op1]
            })
            .setOptionsSelectChangeListener({ options1, op2Type, options3 ->
                if (lastOp2Type != op2Type) {
                    lastOp2Type = op2Type
                    mLoadTimeView?.setNPicker(
                        OptionsLoadTimeBean.getOp1ListStr(),
                        OptionsLoadTimeBean.op2List,
                        OptionsLoadTimeBean.getOp3List(op2Type)
                    )
                    mLoadTimeView?.setSelectOptions(options1, op2Type, 0)
                }
            }).build()
        // Initial lists use third-column list 0, matching the lastOp2Type start value of 0.
        mLoadTimeView?.setNPicker(
            OptionsLoadTimeBean.getOp1ListStr(),
            OptionsLoadTimeBean.op2List,
            OptionsLoadTimeBean.getOp3List(0)
        )

        mAct?.currGoodsPub?.apply {
            view!!.findViewById<TextView>(R.id.tvLoadTime).text = loadTime
        }

        var serviceTag = ""
        mAct?.currGoodsPub?.apply {
            // A stored price with a unit is shown as text. Otherwise cbPhonePrice is checked, and
            // through the listeners in initView this clears the text and resets expectPrice to 0
            // and priceUnit to "".
            if (expectPrice > 0 && !TextUtils.isEmpty(priceUnit)) {
                view!!.findViewById<TextView>(R.id.tvExpectedPrice).text =
                    expectPriceYuan.toString() + "元" + "/" + priceUnit
            } else {
                view!!.findViewById<CheckBox>(R.id.cbPhonePrice).isChecked = true
            }
            unloadTime?.apply {
                view!!.findViewById<TextView>(R.id.tvUnloadLimitTime).text = this
            }
            // Any payType other than 0 is shown as "线上支付", although the pay-type dialog offers
            // only "线下支付".
            if (payType == 0) {
                view!!.findViewById<TextView>(R.id.tvPayType).text = "线下支付"
            } else
                view!!.findViewById<TextView>(R.id.tvPayType).text = "线上支付"
            // Only joint == 1 is restored; checking cbJoint here runs checkJoin, which writes 1
            // back. A stored 0 or 2 leaves both boxes as the layout has them.
            if (joint == 1)
                view!!.findViewById<CheckBox>(R.id.cbJoint).isChecked = true
            serviceTag = this.serviceTag
        }

        val listOtherRequire = arrayListOf(
            CommonFilterBean(1, "", "1", "到付", "1", true, false),
            CommonFilterBean(1, "", "1", "三不超", "2", true, false),
            CommonFilterBean(1, "", "1", "需雨布", "3", true, false),
            CommonFilterBean(1, "", "1", "全部现金", "4", true, false),

            CommonFilterBean(1, "", "3", "需要回单", "5", true, false),
            CommonFilterBean(1, "", "3", "随时走", "6", true, false),
            CommonFilterBean(1, "", "3", "全程高速", "7", true, false),
            CommonFilterBean(1, "", "3", "电议", "8", true, false)
        )
        // Restores tags by substring match against the saved string, so "到付,电议" marks those two
        // options as chosen.
        if (serviceTag.isNotEmpty()) {
            listOtherRequire.forEach {
                if (serviceTag.contains(it.optionName))
                    it.isChoose = true
            }
        }
        // Silently does nothing if mAdapterServiceTag has not been built by initView yet.
        mAdapterServiceTag?.setNewData(listOtherRequire)

        // While the keyboard-open event carries true, the bottom bar is hidden, and false shows it
        // again. The observer is tied to this fragment's lifecycle.
        LiveDataBus.get()
            .with(EventConstants.EVENT_TYPE_OPEN_SOFT, Boolean::class.java)
            .observe(
                this,
                Observer { t ->
                    if (t) {
                        view!!.findViewById<LinearLayout>(R.id.llBottom)?.visibility = View.GONE
                    } else
                        view!!.findViewById<LinearLayout>(R.id.llBottom)?.visibility = View.VISIBLE
                }
            )

    }
}
