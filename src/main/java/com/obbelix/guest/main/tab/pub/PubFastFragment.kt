/*
 * Runs a quick cargo-publishing form that edits the host MainActivity's shared GoodsPub draft and
 * posts it to the server. initView wires the clicks, initData then either starts a fresh draft
 * from the account token or, on a resend, fills the views from the existing draft. Values chosen
 * on other pages come back through LiveDataBus events observed in bindEvent and land in updateUI
 * or setGoodInfo. The city picker, the numeric keyboard and the load-time picker write straight
 * into the draft. Submitting runs checkNext, then pubGoods, and onDestroy clears the draft.
 */
package com.obbelix.guest.main.tab.pub

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.action.ADD_INDEX
import rex.ibaselibrary.base.dialog.KeyboardDialog
import rex.ibaselibrary.curr_pro_unique.bean.Address
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.GoodsPub
import rex.ibaselibrary.curr_pro_unique.bean.OptionsLoadTimeBean
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.view.JDCityView

class PubFastFragment : BaseMainFragment() {

    val loadNumDes = arrayListOf(
        "一",
        "二",
        "三",
    )

    //装货时间选择器
    var mLoadTimeView: OptionsPickerView<String>? = null

    /**
     * Host activity whose currGoodsPub is the draft every handler reads and writes; null until
     * initView assigns it, hence the safe calls throughout.
     */
    var mAct: MainActivity? = null

    /**
     * Read from the Constants.RESEND argument in initView; initData uses it to choose between a
     * fresh draft and showing the current one.
     */
    var mIsReSend = false //重新发布

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here keeps a half-filled draft from carrying over into the next visit to this
        // page.
        mAct?.clearGoodsPub()//清空本地暂存数据

    }

    /**
     * Reads mAct and mIsReSend, which initView sets, so it depends on initView having run first.
     */
    override fun initData() {
        if (!mIsReSend) {
            val token = AccountUtils.getToken()
            // A new draft is created for the logged-in token, dropping whatever the activity held
            // before.
            mAct?.resetNewGoodsPub(token)

        } else {
            //重发一条货源: 填充至发布页
            val currGoodsPub = mAct?.currGoodsPub
            //更新装货地addressList
            currGoodsPub?.loadAddressList?.forEachIndexed { index, address ->
                val address = address ?: return@forEachIndexed
                // Only the first load address has views on this page; later entries stay in the
                // draft but are not shown.
                if (index == 0) {
                    requireView().findViewById<TextView>(R.id.tvLoad1MainDes).text =
                        address.getMainDes()
                    requireView().findViewById<TextView>(R.id.tvLoad1Des).text = address.address
                }
            }
            //更新卸货地unloadAddressList
            currGoodsPub?.unloadAddressList?.forEachIndexed { index, address ->
                val address = address ?: return@forEachIndexed
                if (index == 0) {
                    requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).text =
                        address.getMainDes()
                    requireView().findViewById<TextView>(R.id.tvUnLoad1Des).text = address.address
                }
            }
            // Goods, weight and service text come from the same draft.
            setGoodInfo(currGoodsPub)
        }
    }

    /**
     * The index goes to the address page as ADD_INDEX: 0 is the load slot and 3 the unload slot,
     * the same codes that updateUI handles.
     */
    private fun bindAddDressListener(target: View, index: Int) {
        target.setOnClickListener() { view ->
            val bundle = Bundle().apply {
                putInt(ADD_INDEX, index)
            }
            // The index travels in the bundle, and the address page's result comes back through
            // EVENT_TYPE_ADDRESS_RESULT with it as viewId.
            Navigation.findNavController(view)
                .navigate(R.id.action_PubFastFragment_to_AddDressFragment, bundle)
        }
    }

    /**
     * Builds "category | pack". For example, categoryName "Steel" and packType "Bag" give "Steel |
     * Bag". A null draft leaves every view unchanged.
     */
    private fun setGoodInfo(goodsPub: GoodsPub?) {
        goodsPub ?: return
        var goodInfo = ""
        if (!TextUtils.isEmpty(goodsPub.categoryName)) {
            goodInfo = goodInfo + goodsPub.categoryName
        }

        if (!TextUtils.isEmpty(goodsPub.packType)) {
            goodInfo = "$goodInfo | ${goodsPub.packType}"
        }


        requireView().findViewById<TextView>(R.id.tvGoodsInfo).text = goodInfo

        // Volume wins over weight: sizeMax 12.5 with weightMax 30 shows "12.5方". Only when sizeMax
        // is 0 or below is "30.0吨" shown, and both at 0 give an empty field.
        val weightContent = if (goodsPub.sizeMax > 0) {
            "${goodsPub.sizeMax}方"
        } else if (goodsPub.weightMax > 0) {
            "${goodsPub.weightMax}吨"
        } else {
            ""
        }
        requireView().findViewById<TextView>(R.id.etWeight).text = weightContent
        // The service text is read from the activity's draft, not from the parameter; both are the
        // same object when called from initData or the event observer.
        mAct?.currGoodsPub?.run {
            requireView().findViewById<TextView>(R.id.tvServiceInfo).text = serviceTagDes
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs the draft each time the page comes back, e.g. after returning from a sub-page.
        LogUtils.log(javaClass, mAct?.currGoodsPub?.toString() ?: "null")
    }

    /**
     * Both observers use this fragment as lifecycle owner, so they stop delivering once it is
     * destroyed.
     */
    private fun bindEvent() {
        //提交结果
        LiveDataBus.get().with(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT, String::class.java)
            .observe(this, Observer {
                // The event's String payload is ignored; the goods page has already written into
                // the shared draft, so it is simply re-read.
                setGoodInfo(mAct?.currGoodsPub)
            })

        LiveDataBus.get().with(EventConstants.EVENT_TYPE_ADDRESS_RESULT, Address::class.java)
            .observe(this, Observer {
                if (it != null) {
                    LogUtils.log(it.javaClass, "it.viewId:$it")
                    // viewId carries the 0 or 3 slot code that was sent out as ADD_INDEX.
                    updateUI(it.viewId, it)
                }
            })
    }

    /**
     * Stamps the slot code into the address before storing it, so the draft entry knows its slot;
     * codes other than 0 (load) and 3 (unload) change nothing.
     */
    private fun updateUI(code: Int, data: Address?, isReSend: Boolean = false) {
        data?.run {
            viewId = code
            when (code) {
                0 -> {
                    //更新地址
                    requireView().findViewById<TextView>(R.id.tvLoad1MainDes).text = getMainDes()
                    requireView().findViewById<TextView>(R.id.tvLoad1Des).text = address
                    //更新实体
                    mAct?.currGoodsPub?.addLoad(code, this)
                    // The slot's row is made visible once it holds an address.
                    requireView().findViewById<RelativeLayout>(R.id.rlLoad1).visibility =
                        View.VISIBLE
                }
                3 -> {
                    //更新地址
                    requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).text = getMainDes()
                    requireView().findViewById<TextView>(R.id.tvUnLoad1Des).text = address
                    //更新实体
                    mAct?.currGoodsPub?.addUnLoad(code, this)
                    requireView().findViewById<RelativeLayout>(R.id.rlUnLoad1).visibility =
                        View.VISIBLE
                }
            }
        }

    }

    override fun initView() {
        initTimeView()

        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { finish(it) }

        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // checkNext shows a toast for the first missing field; the draft is logged so the
            // missing value can be seen.
            if (checkNext()) {
                // Type 0 means recruitType 0 and a "发布成功" toast on success.
                pubGoods(0)
            } else {
                LogUtils.log(javaClass, mAct?.currGoodsPub?.toString() ?: "null")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlGoodsName).setOnClickListener { view ->
            Navigation.findNavController(view)
                .navigate(R.id.action_PubFastFragment_PubPutGoodsNameFragment)
        }
        //切换到普通发布
        requireView().findViewById<LinearLayout>(R.id.llChangePub).setOnClickListener { view ->
            Navigation.findNavController(view)
                .navigate(R.id.action_PubFastFragment_Change)
        }

        requireView().findViewById<TextView>(R.id.tvLoadTime).setOnClickListener {
            mLoadTimeView?.show()
        }

        requireView().findViewById<RelativeLayout>(R.id.rlInPutWeight).setOnClickListener {
            val view = requireView().findViewById<TextView>(R.id.etWeight) ?: return@setOnClickListener
            // Type 1 makes the keyboard write weightMax.
            showKeyboard(1, view, view.hint.toString())
        }

        requireView().findViewById<RelativeLayout>(R.id.rlService).setOnClickListener{ view ->
            Navigation.findNavController(view)
                .navigate(R.id.action_PubFastFragment_to_ServiceFragment)
        }

        // The cast throws if this fragment is hosted by any other activity.
        mAct = activity as MainActivity
        arguments?.let { mIsReSend = it.getBoolean(Constants.RESEND, false) }
        //选择装载地址
        requireView().findViewById<TextView>(R.id.tvLoad1MainDes).setOnClickListener {
            // The picker records which TextView opened it by view id; setOnResult compares
            // callType with that id to decide load or unload.
            requireView().findViewById<JDCityView>(R.id.jdCityView).callType =
                requireView().findViewById<TextView>(R.id.tvLoad1MainDes).id
            requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).setOnClickListener {
            requireView().findViewById<JDCityView>(R.id.jdCityView).callType =
                requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).id
            requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.VISIBLE
        }

        // The result holds province, city and district at indexes 0 to 2; empty parts stay unset
        // on the new Address.
        requireView().findViewById<JDCityView>(R.id.jdCityView).setOnResult {
            val newAddress = Address()
            val proviceName: String = it[0]
            val cityName: String = it[1]
            val districtName: String = it[2]
            if (!TextUtils.isEmpty(proviceName)) {
                newAddress.province = proviceName
            }
            if (!TextUtils.isEmpty(cityName)) {
                newAddress.city = cityName
            }
            if (!TextUtils.isEmpty(districtName)) {
                newAddress.county = districtName
            }
            //装货地址
            if (requireView().findViewById<JDCityView>(R.id.jdCityView).callType == requireView().findViewById<TextView>(R.id.tvLoad1MainDes).id) {
                requireView().findViewById<TextView>(R.id.tvLoad1MainDes).text = newAddress.getMainDes()
                // The picked region replaces the draft's single load address.
                mAct?.currGoodsPub?.setOneLoad(newAddress)
            }
            //卸货地址
            if (requireView().findViewById<JDCityView>(R.id.jdCityView).callType == requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).id) {
                requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).text =
                    newAddress.getMainDes()
                mAct?.currGoodsPub?.setOneUnLoad(newAddress)
            }
            // The picker hides after either branch, and also when callType matches neither view.
            requireView().findViewById<JDCityView>(R.id.jdCityView).visibility = View.GONE
        }

        //装货地址选择
        bindAddDressListener(requireView().findViewById<TextView>(R.id.tvLoad1MainDes), 0)
        // A view keeps only its last click listener, so the call above replaces the city-picker
        // listener set on tvLoad1MainDes; tapping either load text opens the address page with
        // index 0.
        bindAddDressListener(requireView().findViewById<TextView>(R.id.tvLoad1Des), 0)


        //卸货地址选择
        bindAddDressListener(requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes), 3)
        // Same for the unload texts: both open the address page with index 3, replacing the
        // city-picker listener on tvUnLoad1MainDes.
        bindAddDressListener(requireView().findViewById<TextView>(R.id.tvUnLoad1Des), 3)

        // Observers are registered last, after mAct is set, since their handlers write into its
        // draft.
        bindEvent()


    }

    override fun getLayoutId() = R.layout.fragment_publish_goods_fast

    /**
     * type picks the draft field: 0 weightMin, 1 weightMax, 2 sizeMin, anything else sizeMax. The
     * view shows the raw number, e.g. "30.0" without a unit.
     */
    private fun showKeyboard(type: Int, view: View, title: String) {
        val context = activity ?: return
        KeyboardDialog(
            context,
            object : KeyboardDialog.OnTextCallBack {
                override fun getInput(number: Double, unit: String) {
                    (view as TextView).text = number.toString()
                    when (type) {
                        0 -> {
                            mAct?.currGoodsPub?.weightMin = number.toFloat()
                        }
                        1 -> {
                            mAct?.currGoodsPub?.weightMax = number.toFloat()
                        }
                        2 -> {
                            mAct?.currGoodsPub?.sizeMin = number.toFloat()
                        }
                        else -> {
                            mAct?.currGoodsPub?.sizeMax = number.toFloat()
                        }
                    }
                }
            },
            false,
            "",
            title = title
        ).show()
    }

    /**
     * Three linked columns, where the third column's options depend on the second column.
     * lastOp2Type starts at 0 to match the getOp3List(0) data loaded at the end.
     */
    private fun initTimeView() {
        // 上次联动选中的第二列，变化时刷新第三列数据
        var lastOp2Type = 0
        //获取日期选择器实例
        //条件选择器回掉
        mLoadTimeView =
            OptionsPickerBuilder(activity, OnOptionsSelectListener { options1, options2, op3, v ->
                LogUtils.log(
                    javaClass,
                    options1.toString(), options2.toString(), op3.toString()
                )
                // The text is built from all three indexes, while the timestamp below uses only
                // the first column.
                val tempLoadDes =
                    OptionsLoadTimeBean.getDataDes(options1, options2 = options2, option3 = op3)
                requireView().findViewById<TextView>(R.id.tvLoadTime).text = tempLoadDes
                mAct?.currGoodsPub?.run {
                    loadTime = tempLoadDes
                }
                mAct?.currGoodsPub?.run {
                    // options1 indexes getOp1List directly, so that list must line up with the
                    // strings from getOp1ListStr shown in column one.
                    loadTimestamp = OptionsLoadTimeBean.getOp1List()[options1]
                }
            })
                //联动监听
                .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                    override fun onOptionsSelectChanged(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                    ) {
                        // Only a change in the second column reloads data. For example, moving
                        // column two from 0 to 2 loads getOp3List(2) and resets column three to 0,
                        // keeping columns one and two where they were.
                        if (lastOp2Type != option2) {
                            lastOp2Type = option2
                            mLoadTimeView?.setNPicker(
                                OptionsLoadTimeBean.getOp1ListStr(),
                                OptionsLoadTimeBean.op2List,
                                OptionsLoadTimeBean.getOp3List(option2),
                            )
                            mLoadTimeView?.setSelectOptions(options1, option2, 0)
                        }
                    }
                })
                .build()
        //初始化时设置默认3级数据
        mLoadTimeView?.setNPicker(OptionsLoadTimeBean.getOp1ListStr(),
            OptionsLoadTimeBean.op2List,
            OptionsLoadTimeBean.getOp3List(0))
    }

    //判断信息是否填全
    private fun checkNext(): Boolean {
        //是否填全
        mAct?.currGoodsPub?.apply {
            //装货地
            if (loadAddressList == null || loadAddressList!!.isNullOrEmpty() || TextUtils.isEmpty(
                    loadAddressList!![0].city
                )
            ) {
                // Checks run in order load, unload, goods name, load time; the first one missing
                // gives its toast and a false result. A load address counts only when its first
                // entry has a non-empty city.
                toast("未填 装货地址")
                return false
            }
            //卸货地
            if (unloadAddressList == null || unloadAddressList!!.isNullOrEmpty() || TextUtils.isEmpty(
                    unloadAddressList!![0].city
                )
            ) {
                toast("未填 卸货地址")
                return false
            }

            if (categoryName == null || categoryName!!.isEmpty()) {
                toast("未填 货物信息-货物名称")
                return false
            }
            if (loadTime == null || loadTime!!.isEmpty()) {
                toast("未填 装货时间")
                return false
            }
        }

        // Also reached when mAct or its draft is null, since apply is then skipped.
        return true

    }

    // 发布货源，type 为 1 时无提示，否则提示发布成功
    private fun pubGoods(type: Int) {
        // Without a draft nothing is sent and no message is shown.
        val currGoodsPub = mAct?.currGoodsPub ?: return
        // payType, recruitType and unloadTimestamp are overwritten on every submit, whatever the
        // form held.
        currGoodsPub.payType = 0
        currGoodsPub.recruitType = type
        currGoodsPub.unloadTimestamp = 0
        LogUtils.log(currGoodsPub.javaClass, currGoodsPub.toString())
        // A null request body also ends the submit silently.
        val requestBody = APIHelper.getRequestBody(currGoodsPub) ?: return
        APIService.get().pubGoods(requestBody)
            .ok(Observer {
                // Both branches raise the same two events, the choose-driver event with the new
                // cargoId and a source-list refresh; type 1 only skips the toast.
                if (type == 1) {
                    //发布成功 - 触发发布成功事件 跳转选择司机
                    updateEventInfo(BaseEventInfo(EventConstants.EVENT_TO_CHOOSE_DRIVER,
                        it.data.cargoId.toString()))
                    updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))

                } else {
                    toast("发布成功")
                    updateEventInfo(BaseEventInfo(EventConstants.EVENT_TO_CHOOSE_DRIVER,
                        it.data.cargoId.toString()))
                    updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))


                }
                // The page closes after success, so onDestroy then clears the draft.
                finish()

            })
            .fail(Observer {
                // Failure and error keep the page open, with the draft intact for another try.
                toast(it)
            })
            .error(Observer {
                toast(it)
            }).enqueue(this)
    }

    private fun updateNeedCarUI() {


    }

}
