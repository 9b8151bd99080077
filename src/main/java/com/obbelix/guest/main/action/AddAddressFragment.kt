/*
 * Builds one address on this screen and hands it back. The region (province, city, county) comes
 * from the city picker, a tapped history entry or a map pick. Each of these replaces `mAddress`.
 * Typing in the detail field starts an AMap input-tips query limited to that city. The
 * asynchronous `inputtipsListener` fills `rvTips`, and tapping a suggestion copies it back into
 * the field. Done passes `getAddress`, which requires a city, stamps the detail text and `viewId`,
 * stores the address through the DAO and posts it as an event. Stored addresses come back through
 * the LiveData observed in `initData`.
 */
package com.obbelix.guest.main.action

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import kotlinx.android.synthetic.main.fragment_add_address.*

import pub.devrel.easypermissions.EasyPermissions

import rex.ibaselibrary.activity.MapActivity
import rex.ibaselibrary.base.XApplication
import rex.ibaselibrary.curr_pro_unique.bean.Address
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.SoftKeyBoardUtil
import rex.ibaselibrary.view.JDCityView

/**
 * Argument key for an int that is copied onto every address this screen returns.
 */
const val ADD_INDEX = "add_index"

class AddAddressFragment : BaseMainFragment() {

    /**
     * The address being built; it stays null until a picker, history or map choice is made, and
     * `getAddress` refuses to finish while it has no city.
     */
    private var mAddress: Address? = null
    /**
     * Read from `ADD_INDEX`; `Bundle.getInt` yields 0 when the key is absent.
     */
    private var viewId: Int = 0
    private var mAdapterHisAddress: BaseQuickAdapter<Address, BaseViewHolder>? = null
    /**
     * Detail text captured when Done is pressed or built from a map pick.
     */
    private var lastAddressExt: String = ""
    val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `getInt` returns 0 when the key is missing, so screens opened without arguments report
        // 0.
        arguments?.let { viewId = it.getInt(ADD_INDEX) }
        LogUtils.log(javaClass, "addIndex:$viewId")
    }

    override fun initView() {

        // Asks for location at setup; the map button checks again, because the user may have
        // refused here.
        checkPermissions()

        ivLeft.setOnClickListener {
            finish(it)
        }
        tvDone.setOnClickListener {
            // Only closes when `getAddress` accepted and posted the address; otherwise a toast
            // explains and the screen stays open.
            if (getAddress()) {
                finish(it)
            }
        }
        llClearText.setOnClickListener {
            etDetailAddress.setText("")
        }
        tvGoMap.setOnClickListener {
            activity?.let {
                // Hides the picker so it is not left open when the map closes.
                jdCityView.visibility = GONE
                if (EasyPermissions.hasPermissions(it, *perms)) {
                    MapActivity.start(this)
                } else {
                    // Uses request code 2, as `checkPermissions` does, but passes the fragment
                    // rather than the activity.
                    EasyPermissions.requestPermissions(this, "需要获取定位权限", 2, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        }
        tvWheelView.setOnClickListener {
            // Hides the keyboard first so it does not cover the picker.
            SoftKeyBoardUtil.hideKeyBoard(activity, etDetailAddress)
            jdCityView.visibility = VISIBLE
        }
        jdCityView.setOnResult(object : JDCityView.OnResult {
            // Reads indexes 0 to 2, so the list must hold at least three entries. A blank entry
            // leaves that field unset: ["Guangdong", "Shenzhen", ""] sets province and city but no
            // county. A fresh Address is made each time, so coordinates from an earlier map pick
            // are dropped.
            override fun result(address: List<String>) {
                // Taking focus off the detail field also hides the tip list through the focus
                // listener below.
                etDetailAddress.clearFocus()
                mAddress = Address()
                mAddress?.let {
                    if (!TextUtils.isEmpty(address[0]))
                        it.province = address[0]
                    if (!TextUtils.isEmpty(address[1]))
                        it.city = address[1]
                    if (!TextUtils.isEmpty(address[2]))
                        it.county = address[2]
                }
                tvWheelView.text = mAddress?.getMainDes()
                jdCityView.visibility = GONE
                // Reopens the keyboard so the user can go straight on to the detail line.
                SoftKeyBoardUtil.showKeyBoard(etDetailAddress)
            }

        })
        mAdapterHisAddress = object : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_hitstory_address_add, null) {
            override fun convert(helper: BaseViewHolder, data: Address) {
                helper.getView<TextView>(R.id.tvMain).text = data.getMainDes()
                helper.getView<TextView>(R.id.tvExt).text = data.address
            }
        }
        val mLayoutManager = LinearLayoutManager(context)
        rvHisAddress.layoutManager = mLayoutManager
        rvHisAddress.adapter = mAdapterHisAddress
        mAdapterHisAddress?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, index: Int) {
                mAdapterHisAddress?.let { hisAdapter ->
                    mAddress = hisAdapter.data[index]
                    mAddress?.let {
                        tvWheelView.text = it.getMainDes()
                        etDetailAddress.setText(it.address)
                    }
                }
            }

        })
        rvHisAddress.setOnClickListener {
            rvHisAddress.visibility = GONE
        }
        // The field is declared further down but is still null here until this assignment.
        mAdapterHisTip = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_city, null) {
            override fun convert(helper: BaseViewHolder, data: String) {
                helper.getView<TextView>(R.id.tvAddressDes).text = data
            }
        }
        rvTips.layoutManager = LinearLayoutManager(context)
        rvTips.adapter = mAdapterHisTip
        mAdapterHisTip?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // This text change itself starts a new tip query for the chosen name. The
                // selection call then moves the cursor to the end.
                etDetailAddress.setText(adapter.data[position].toString())
                etDetailAddress.setSelection(etDetailAddress.text.length)
            }

        })
        etDetailAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Every change with non-blank text sends a new asynchronous query using the current
            // city. When no region is chosen yet, that city is null. Blank input only hides the
            // list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val keyword = s.toString().trim()
                if (keyword.length > 0) {
                    val query = InputtipsQuery(keyword, mAddress?.city)
                    LogUtils.log(javaClass, "InputtipsQuery")
                    val inputTips = Inputtips(activity, query) // 初始化Inputtips
                    query.setCityLimit(true)  // 限制在当前城市
                    inputTips.setInputtipsListener(inputtipsListener)  // 设置数据返回的监听器
                    inputTips.requestInputtipsAsyn()  // 调用异步查询接口

                } else {
                    rvTips.visibility = GONE
                }

            }

        })
        etDetailAddress.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Losing focus hides the suggestions, which also happens when the picker returns a
                // result.
                if (!hasFocus){
                    LogUtils.log(this@AddAddressFragment.javaClass,"setOnFocusChangeListener GONE")
                    rvTips.visibility = GONE
                }
            }

        })
    }

    /**
     * Runs when a query answers; 1000 marks success. An empty or null list hides `rvTips`. Any
     * other code hides it and shows the code in a toast.
     */
    internal var inputtipsListener: Inputtips.InputtipsListener = object : Inputtips.InputtipsListener {
        override fun onGetInputtips(tipList: MutableList<Tip>?, errorCode: Int) {
            // Tips that arrive after the screen has closed have nowhere to show.
            if (view == null) return
            if (errorCode == 1000) {// 正确返回
                // The full Tip objects are kept, but the list shows only their names.
                autoTips = tipList
                if (tipList == null || tipList.size == 0) {
                    rvTips.visibility = GONE
                } else {
                    rvTips.visibility = VISIBLE
                    val listString = mutableListOf<String>()
                    tipList.forEach {
                        listString.add(it.name)
                    }
                    LogUtils.log(this@AddAddressFragment.javaClass, "listString:" + listString)
                    mAdapterHisTip?.setNewData(listString)
                }
            } else {
                rvTips.visibility = GONE
                toast("erroCode " + errorCode)
            }
        }
    }
    private var mAdapterHisTip: BaseQuickAdapter<String, BaseViewHolder>? = null
    private var autoTips :MutableList<Tip>?= null


    /**
     * Only asks when the coarse location permission is not yet granted.
     */
    private fun checkPermissions() {

        activity?.let {
            if (!EasyPermissions.hasPermissions(it, *perms)) {
                EasyPermissions.requestPermissions(it, "需要获取定位权限", 2, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }


    override fun initData() {

        // Observed with the fragment as lifecycle owner, so each change to the table, including
        // the insert in `getAddress`, refreshes the history list and its header.
        XApplication.appDatabase()?.addressDao()
                ?.loadAllAddress()
                ?.observe(this, Observer<List<Address>> {
                    mAdapterHisAddress?.setNewData(it)
                    if (it == null || it.isEmpty()) {
                        tvHisAddress.visibility = GONE
                    } else {
                        tvHisAddress.visibility = VISIBLE
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_address
    }

    /**
     * Returns false without touching the database or posting anything when no city is set. A null
     * `mAddress` maps to "" and fails the same check.
     */
    private fun getAddress(): Boolean {
        lastAddressExt = etDetailAddress.text.toString().trim()
        if (TextUtils.isEmpty(mAddress?.city ?: "")) {
            toast("未填 " + getString(R.string.main_addresss))
            return false
        }
        // The detail text and `viewId` are set before the insert, so the stored row and the posted
        // event both carry them.
        mAddress?.address = lastAddressExt
        val baseEventInfo = BaseEventInfo<Address>()
        baseEventInfo.type = EventConstants.EVENT_TYPE_ADDRESS_RESULT
        mAddress?.viewId = viewId
        baseEventInfo.data = mAddress
        mAddress?.let { XApplication.appDatabase()?.addressDao()?.insertAddress(it) }
        updateEventInfo(baseEventInfo)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log(javaClass, requestCode.toString(), resultCode.toString(), data?.toString()
                ?: "", data?.extras.toString())
        // Handles only a successful map return; other request codes or a cancel leave the draft
        // unchanged.
        if (requestCode == Constants.MAP_RESULT
                && resultCode == Activity.RESULT_OK) {
            data?.extras?.let {
                it[Constants.MAP_RESULT_KEY]?.let { item ->
                    val poi = item as PoiItem
                    mAddress = Address()
                    mAddress?.address = lastAddressExt
                    // Joins the two parts without a separator: snippet "1 Park Rd" and title "Gate
                    // A" give "1 Park RdGate A". The edit field receives that text, which Done
                    // reads again.
                    lastAddressExt = poi.snippet + poi.title
                    // Only the label is built with spaces; each part is also stored in its own
                    // field below.
                    val addressMain = poi.provinceName+" "+poi.cityName+" "+poi.adName
                    mAddress?.province = poi.provinceName
                    mAddress?.city = poi.cityName
                    mAddress?.county = poi.adName
                    // Coordinates are stored as decimal strings.
                    mAddress?.lng = poi.latLonPoint.longitude.toString()
                    mAddress?.lat = poi.latLonPoint.latitude.toString()
                    tvWheelView.text = addressMain
                    // Setting this text also starts a tip query for the new city.
                    etDetailAddress.setText(lastAddressExt)
                }
            }
        }
    }
}
