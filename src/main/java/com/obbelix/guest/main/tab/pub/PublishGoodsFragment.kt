/*
 * Builds a freight publish form with up to three load rows, up to three unload rows, a goods
 * summary and a car type. All of it is kept in a draft GoodsPub that MainActivity holds as
 * currGoodsPub. Taps open sub-screens through the navigation graph. Those screens report back over
 * LiveDataBus events, and the observers in bindEvent write each result into both the draft and the
 * matching row. initData relies on mAct and mIsReSend, which only initView assigns. It then either
 * starts a new draft or replays a saved one into the rows. Done runs checkNext before going to the
 * confirm screen.
 */
package com.obbelix.guest.main.tab.pub

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.navigation.Navigation

import com.obbelix.guest.MainActivity
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.action.ADD_INDEX

import rex.ibaselibrary.base.dialog.BaseListChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.Address
import rex.ibaselibrary.curr_pro_unique.bean.GoodsPub
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

/**
 * 选择 地址
 * 选择货物信息
 * 选择车型
 */
class PublishGoodsFragment : BaseMainFragment() {

    /**
     * Holds the shared draft: every read and write of currGoodsPub goes through it. It stays null
     * until initView assigns it.
     */
    var mAct: MainActivity? = null
    /**
     * Set from the Constants.RESEND argument and false when it is absent. When true, initData
     * fills the form from the existing draft instead of creating a new one.
     */
    var mIsReSend = false

    val MAX_ITEM = 3
    val loadNumDes = arrayListOf("一", "二", "三")

    override fun getLayoutId() = R.layout.fragment_publish_goods

    /**
     * The slot index goes to the address screen as ADD_INDEX. The chosen address comes back
     * through EVENT_TYPE_ADDRESS_RESULT, and its viewId selects the row in updateUI.
     */
    private fun bindAddDressListener(view: View, index: Int) {
        view.setOnClickListener {
            val bundle = Bundle().apply {
                putInt(ADD_INDEX, index)
            }
            Navigation.findNavController(it)
                .navigate(R.id.action_PublishGoodsFragment_to_AddDressFragment, bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared draft only when the fragment itself is destroyed. While a sub-screen
        // is open, this fragment stays on the navigation back stack and is not destroyed, so the
        // draft survives those trips.
        mAct?.clearGoodsPub()
    }

    override fun initData() {
        // 重新发布
        if (!mIsReSend) {//初始化
            // A new draft is created with the token from AccountUtils.getToken().
            val token = AccountUtils.getToken()
            mAct?.resetNewGoodsPub(token)
        } else {//重新发布,自动填充数据
            // Load entries map to codes 0, 1 and 2. Unload entries are shifted by 3 to codes 3, 4
            // and 5, the same numbering the row listeners send. For example, the second unload
            // address gets code 4 and fills rlUnLoad2. updateUI also calls addLoad or addUnLoad,
            // so each address is written back into the draft it came from.
            val currGoodsPub = mAct?.currGoodsPub
            currGoodsPub?.let { data ->
                data.loadAddressList?.forEachIndexed { index, address ->
                    updateUI(index, address, isReSend = true)
                }
                data.unloadAddressList?.forEachIndexed { index, address ->
                    updateUI(3 + index, address, isReSend = true)
                }
                updateNeedCarUI()
                setGoodInfo(data)
                // The car label is only overwritten when the saved draft has a box type; otherwise
                // the layout's own text stays.
                if (!TextUtils.isEmpty(data.boxType)) {
                    val tvNeedCar = requireView().findViewById<TextView>(R.id.tvNeedCar)
                    tvNeedCar.text = data.boxType
                }
            }
        }
    }

    /**
     * Builds a one-line summary: the category, then " | " and the pack type, then at most one
     * quantity. Volume with 方 is used when sizeMax is positive; otherwise weight with 吨 is used
     * when weightMax is positive. With both positive only the volume shows, and with both zero
     * neither does. A null goodsPub leaves the label unchanged.
     */
    private fun setGoodInfo(goodsPub: GoodsPub?) {
        goodsPub?.let { data ->
            var str = ""
            if (!TextUtils.isEmpty(data.categoryName)) {
                str += data.categoryName
            }

            if (!TextUtils.isEmpty(data.packType)) {
                str += " | " + data.packType
            }
            if (data.sizeMax > 0) {
                str += " | " + data.sizeMax + "方"
            } else if (data.weightMax > 0) {
                str += " | " + data.weightMax + "吨"
            }

            val tvGoodsInfo = requireView().findViewById<TextView>(R.id.tvGoodsInfo)
            tvGoodsInfo.text = str
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.log(
            javaClass,
            mAct?.currGoodsPub.let {
                if (mAct != null && it != null) {
                    return@let it.toString()
                }
                "null"
            }
        )
    }

    /**
     * The fragment is the lifecycle owner of each observer, so LiveData removes them when it is
     * destroyed and delivers only while it is at least started.
     */
    private fun bindEvent() {
        // 监听地址操作
        LiveDataBus.get().with(EventConstants.EVENT_TYPE_ADDRESS_RESULT, Address::class.java)
            .observe(this) {
                it?.let { address ->
                    // 获得地址之后填充对应item数据
                    LogUtils.log(address.javaClass, "it.viewId:$it")
                    // The viewId carried by the address picks the row. A viewId outside 0 to 5
                    // changes nothing.
                    updateUI(address.viewId, address)
                }
            }

        // 监听"货物信息"
        LiveDataBus.get().with(EventConstants.EVENT_TYPE_GOODS_INFO_RESULT, String::class.java)
            .observe(this) {
                // The event's string payload is ignored and the summary is rebuilt from the shared
                // draft. The goods screen must therefore have written its values into currGoodsPub
                // before sending the event.
                setGoodInfo(mAct?.currGoodsPub)
            }

        // 监听车型
        LiveDataBus.get().with(EventConstants.EVENT_TYPE_CARS_INFO_RESULT, String::class.java)
            .observe(this) {
                // An empty result means no restriction: "不限" is both stored as boxType and shown.
                // A non-empty box type is what checkNext's last check requires.
                if (TextUtils.isEmpty(it)) {
                    mAct?.currGoodsPub?.boxType = "不限"
                    val tvNeedCar: TextView = requireView().findViewById<TextView>(R.id.tvNeedCar)
                    tvNeedCar.text = "不限"
                } else {
                    mAct?.currGoodsPub?.boxType = it
                    val tvNeedCar: TextView = requireView().findViewById<TextView>(R.id.tvNeedCar)
                    tvNeedCar.text = it
                }
            }
    }


    /**
     * Codes 0 to 2 are the load rows and 3 to 5 the unload rows. Each call stamps the code into
     * the address's viewId, sets the main and detail text, and stores the address in the draft
     * under that same code. It then makes the row visible, so one call fills both the UI and the
     * data. A null address or any other code does nothing.
     */
    private fun updateUI(code: Int, data: Address?, isReSend: Boolean = false) {
        data?.let { item ->
            item.viewId = code

            if (code == 0) {
                requireView().findViewById<TextView>(R.id.tvLoad1MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvLoad1Des).text = item.address

                mAct?.currGoodsPub?.addLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlLoad1).visibility =
                    View.VISIBLE
            } else if (code == 1) {
                requireView().findViewById<TextView>(R.id.tvLoad2MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvLoad2Des).text = item.address

                mAct?.currGoodsPub?.addLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlLoad2).visibility =
                    View.VISIBLE
            } else if (code == 2) {
                requireView().findViewById<TextView>(R.id.tvLoad3MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvLoad3Des).text = item.address

                mAct?.currGoodsPub?.addLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlLoad3).visibility =
                    View.VISIBLE
            } else if (code == 3) {
                requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvUnLoad1Des).text = item.address

                // Unload addresses are stored under their row codes 3 to 5, not 0 to 2. This
                // matches the indexes the hide buttons pass to removeUnLoad.
                mAct?.currGoodsPub?.addUnLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlUnLoad1).visibility =
                    View.VISIBLE
            } else if (code == 4) {
                requireView().findViewById<TextView>(R.id.tvUnLoad2MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvUnLoad2Des).text = item.address

                mAct?.currGoodsPub?.addUnLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlUnLoad2).visibility =
                    View.VISIBLE
            } else if (code == 5) {
                requireView().findViewById<TextView>(R.id.tvUnLoad3MainDes).text = item.getMainDes()
                requireView().findViewById<TextView>(R.id.tvUnLoad3Des).text = item.address

                mAct?.currGoodsPub?.addUnLoad(code, item)

                requireView().findViewById<RelativeLayout>(R.id.rlUnLoad3).visibility =
                    View.VISIBLE
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }

        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // Navigation happens only when checkNext returns true. On failure, checkNext has
            // already shown a toast naming the missing part, and the draft is logged here.
            if (checkNext()) {
                Navigation.findNavController(it)
                    .navigate(R.id.action_PublishGoodsFragment_to_PubConfirmFragment, null)
            } else {
                LogUtils.log(
                    javaClass,
                    mAct?.currGoodsPub.let { data ->
                        if (mAct != null && data != null) {
                            return@let data.toString()
                        }
                        "null"
                    }
                )
            }
        }

        //"货物信息"
        requireView().findViewById<RelativeLayout>(R.id.rlGoodsInfo)
            .setOnClickListener {
                Navigation.findNavController(it)
                    .navigate(R.id.action_PublishGoodsFragment_to_PubPutGoodsInfoFragment, null)
            }

        //"所需车型"
        requireView().findViewById<RelativeLayout>(R.id.rlCarInfo)
            .setOnClickListener {
                Navigation.findNavController(it)
                    .navigate(R.id.action_PublishGoodsFragment_to_PubPutCarsInfoFragment, null)
            }

        // Both text views of a row are bound to the same slot index, so tapping either the main
        // line or the detail line opens the picker for that row.
        val tvLoad1MainDes = requireView().findViewById<TextView>(R.id.tvLoad1MainDes)
        bindAddDressListener(tvLoad1MainDes, 0)
        val tvLoad1Des = requireView().findViewById<TextView>(R.id.tvLoad1Des)
        bindAddDressListener(tvLoad1Des, 0)

        val tvLoad2MainDes = requireView().findViewById<TextView>(R.id.tvLoad2MainDes)
        bindAddDressListener(tvLoad2MainDes, 1)
        val tvLoad2Des = requireView().findViewById<TextView>(R.id.tvLoad2Des)
        bindAddDressListener(tvLoad2Des, 1)

        val tvLoad3MainDes = requireView().findViewById<TextView>(R.id.tvLoad3MainDes)
        bindAddDressListener(tvLoad3MainDes, 2)
        val tvLoad3Des = requireView().findViewById<TextView>(R.id.tvLoad3Des)
        bindAddDressListener(tvLoad3Des, 2)

        val tvUnLoad1MainDes = requireView().findViewById<TextView>(R.id.tvUnLoad1MainDes)
        bindAddDressListener(tvUnLoad1MainDes, 3)
        val tvUnLoad1Des = requireView().findViewById<TextView>(R.id.tvUnLoad1Des)
        bindAddDressListener(tvUnLoad1Des, 3)

        val tvUnLoad2MainDes = requireView().findViewById<TextView>(R.id.tvUnLoad2MainDes)
        bindAddDressListener(tvUnLoad2MainDes, 4)
        val tvUnLoad2Des = requireView().findViewById<TextView>(R.id.tvUnLoad2Des)
        bindAddDressListener(tvUnLoad2Des, 4)

        val tvUnLoad3MainDes = requireView().findViewById<TextView>(R.id.tvUnLoad3MainDes)
        bindAddDressListener(tvUnLoad3MainDes, 5)
        val tvUnLoad3Des = requireView().findViewById<TextView>(R.id.tvUnLoad3Des)
        bindAddDressListener(tvUnLoad3Des, 5)

        // Reveals the first hidden row in the order rows 2 then 3. Row 1 has no hide button, so
        // once rows 2 and 3 are both visible, a tap only shows the add_max_limit toast.
        requireView().findViewById<ImageView>(R.id.ivAddLoad).setOnClickListener { view: View? ->
            if (requireView().findViewById<RelativeLayout>(R.id.rlLoad2).visibility == View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.rlLoad2).visibility = View.VISIBLE
            } else if (requireView().findViewById<RelativeLayout>(R.id.rlLoad3).visibility == View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.rlLoad3).visibility = View.VISIBLE
            } else {
                toast(getString(R.string.add_max_limit))
            }
            updateNeedCarUI()
        }
        requireView().findViewById<ImageView>(R.id.ivHideLoad2).setOnClickListener {
            // Hiding clears the row's texts and drops index 1 from the draft, so the draft matches
            // what is shown and a re-added row starts empty.
            requireView().findViewById<RelativeLayout>(R.id.rlLoad2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvLoad2MainDes).text = ""
            requireView().findViewById<TextView>(R.id.tvLoad2Des).text = ""
            mAct?.currGoodsPub?.removeLoad(1)
            updateNeedCarUI()
        }
        requireView().findViewById<ImageView>(R.id.ivHideLoad3).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvLoad3MainDes).text = ""
            requireView().findViewById<TextView>(R.id.tvLoad3Des).text = ""
            mAct?.currGoodsPub?.removeLoad(2)
            requireView().findViewById<RelativeLayout>(R.id.rlLoad3).visibility = View.GONE
            updateNeedCarUI()
        }

        // Same reveal order as the load side, for unload rows 2 and 3.
        requireView().findViewById<ImageView>(R.id.ivAddUnLoad).setOnClickListener {
            if (requireView().findViewById<RelativeLayout>(R.id.rlUnLoad2).visibility == View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.rlUnLoad2).visibility = View.VISIBLE
            } else if (requireView().findViewById<RelativeLayout>(R.id.rlUnLoad3).visibility == View.GONE) {
                requireView().findViewById<RelativeLayout>(R.id.rlUnLoad3).visibility = View.VISIBLE
            } else {
                toast(getString(R.string.add_max_limit))
            }

            updateNeedCarUI()
        }
        requireView().findViewById<ImageView>(R.id.ivHideUnLoad2).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rlUnLoad2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvUnLoad2MainDes).text = ""
            requireView().findViewById<TextView>(R.id.tvUnLoad2Des).text = ""
            // Uses row code 4, the code updateUI stored this unload address under.
            mAct?.currGoodsPub?.removeUnLoad(4)
            updateNeedCarUI()
        }
        requireView().findViewById<ImageView>(R.id.ivHideUnLoad3).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvUnLoad3MainDes).text = ""
            requireView().findViewById<TextView>(R.id.tvUnLoad3Des).text = ""
            // Uses row code 5, the code updateUI stored this unload address under.
            mAct?.currGoodsPub?.removeUnLoad(5)
            requireView().findViewById<RelativeLayout>(R.id.rlUnLoad3).visibility = View.GONE
            updateNeedCarUI()
        }

        // The as cast throws if the host is not a MainActivity. The click handlers registered
        // above only run later, so they see this value.
        mAct = activity as MainActivity

        arguments?.let {
            mIsReSend = it.getBoolean(Constants.RESEND, false)
        }

        // Registered after mAct is set, because every observer writes through it.
        bindEvent()

        // The chosen load pattern only updates this label's text.
        requireView().findViewById<TextView>(R.id.tvNeedCarType).setOnClickListener { view: View? ->
            var lists = arrayListOf("一装一卸", "两装一卸", "两装两卸", "多装多卸")

            context?.let {
                BaseListChooseDialog(
                    it,
                    it.getString(R.string.cargo_load_type),
                    lists,
                    object : BaseListChooseDialog.OnTextCallBack<String> {
                        override fun getText(text: String) {
                            //更新UI
                            val tvNeedCarType: TextView =
                                requireView().findViewById(R.id.tvNeedCarType)
                            tvNeedCarType.text = text
                        }
                    }).show()
            }
        }
    }


    private fun updateNeedCarUI() {
    }

    /**
     * 发布合法性校验
     */
    private fun checkNext(): Boolean {
        // Checks run in a fixed order and stop at the first gap, so one toast appears at a time.
        // The order is: load address, unload address, category, billing quantity, box type. For
        // addresses, only the first load and first unload entries are checked, and only their
        // city.
        val currGoodsPub = mAct?.currGoodsPub
        currGoodsPub?.let { data ->
            // 装货地址
            if (data.loadAddressList.isNullOrEmpty()
                || TextUtils.isEmpty(data.loadAddressList[0].city)
            ) {
                toast("未填 装货地址")
                return false
            }
            // 卸货地址
            if (data.unloadAddressList.isNullOrEmpty()
                || TextUtils.isEmpty(data.unloadAddressList[0].city)
            ) {
                toast("未填 卸货地址")
                return false
            }
            // 货物名称
            if (data.categoryName.isNullOrEmpty()) {
                toast("未填 货物信息-货物名称")
                return false
            }
            // 计费方式
            if (data.weightMax <= 0 && data.sizeMax <= 0) {
                toast("未填 货物信息-计费方式")
                return false
            }
            // 所需车型

            if (data.boxType.isNullOrEmpty()) {
                toast("未填 所需车型")
                return false
            }
        }
        return true
    }
}
