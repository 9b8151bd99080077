/*
 * Shows the drivers matched to one cargo and lets the user call, open or pick one, switch the
 * cargo's recruit type, or cancel the cargo. initView reads the cargo id from the arguments, and
 * every request uses it. Each onResume calls reload, which resets the choosing state and fetches
 * two things: the match list, which fills mData and the adapter, and the goods detail, which sets
 * mRecruitType and mCustomMsg. Row binding reads isChoosing and mPostLocation and writes
 * isSelected and mChooseCar back, so the bottom buttons and the rows share that fragment state.
 */
package com.obbelix.guest.main.action

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ChatOneFragment
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_driver_direct.*

import rex.ibaselibrary.activity.MapOneActivity
import rex.ibaselibrary.activity.chat.CustomMessageCargo
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.ContactCar
import rex.ibaselibrary.curr_pro_unique.bean.GoodsDetail
import rex.ibaselibrary.curr_pro_unique.bean.MactchCar
import rex.ibaselibrary.curr_pro_unique.bean.PostLocation
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LogUtils

class ChooseDriverFragment : BaseMainFragment() {
    /**
     * Built in initView and null before then, which is why reload and the menu handlers reach it
     * through safe calls.
     */
    private var mFriendCarAdapter: BaseQuickAdapter<MactchCar, BaseViewHolder>? = null

    /**
     * True while the choose bar is shown; rows then show the choose circle in place of the contact
     * button. reload and tvCancel set it false, and tvChooseEdit sets it true.
     */
    var isChoosing: Boolean = false

    /**
     * True once any matched car has cargoConfirmStatus 1; it decides whether the cargo controls or
     * the see-order link is shown.
     */
    var isSelected: Boolean = false

    /**
     * Stays empty when the arguments carry no id, and initView then closes the page.
     */
    var mCargoId = ""

    /**
     * The one row picked in choose mode; tapping the same row again, or calling reload, clears it.
     */
    var mChooseCar: MactchCar? = null

    /**
     * When this is null, rows leave the distance text empty.
     */
    var mPostLocation: PostLocation? = null

    /**
     * Copied from the goods detail; changeRecruitType sends the opposite value.
     */
    var mRecruitType = 0

    /**
     * JSON of a CustomMessageCargo; goChat passes it only when isMove is true, and passes an empty
     * string otherwise.
     */
    var mCustomMsg = ""

    var mOriginData: List<ContactCar>? = null

    /**
     * Shared with the adapter through setNewData; contacted cars come first, then the rest.
     */
    val mData = ArrayList<MactchCar>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_driver_direct
    }

    override fun initData() {

    }

    override fun initView() {
        arguments?.let {
            mCargoId = it.getString(Constants.CARGO_ID) ?: ""
        }

        // Without a cargo id no request can be built, so the page closes before any listener or
        // adapter is set up.
        if (TextUtils.isEmpty(mCargoId)) {
            toast("数据有误")
            LogUtils.log(javaClass, "数据有误")
            finish()
            return
        }

        mPostLocation = AccountUtils.getPostLocation()
        LogUtils.log(javaClass, "mPostLocation:${mPostLocation?.toString()}")
        ivLeft.setOnClickListener {
            finish(it)
        }

        mFriendCarAdapter = object : BaseQuickAdapter<MactchCar, BaseViewHolder>(R.layout.item_driver_friend_choose, null) {
            override fun convert(helper: BaseViewHolder, data: MactchCar) {
                data.let {
                    // Tapping the user header opens driver detail with truckUserId as a string,
                    // whatever mode the list is in.
                    helper.getView<View>(R.id.rlUser).setOnClickListener {
                        LogUtils.log(data.javaClass, "truckUserId:${data.truckUserId}")
                        val bundle = Bundle().apply { putString(Constants.USER_ID, data.truckUserId.toString()) }
                        findNavController().navigate(
                            R.id.action_ChooseDriverFragment_to_DriverDetailFragment,
                            bundle
                        )
                    }

                    bindImageHeader(helper.getView(com.rexpq.guest.R.id.civIcon), it.head)

                    helper.getView<TextView>(com.rexpq.guest.R.id.tvPersonName).text = it.fullNameDes.toString()

                    //车牌号
                    if (it.truckName != null) {
                        helper.getView<TextView>(R.id.tvCarCode).text = it.truckName.toString()
                    } else {
                        helper.getView<TextView>(R.id.tvCarCode).text = ""
                    }

                    // The else branches blank the text because view holders are recycled; without
                    // them a row could keep the previous car's value.
                    if (it.boxType != null) {
                        helper.getView<TextView>(R.id.tvCarInfo).text = "${it.boxType}"
                    } else {
                        helper.getView<TextView>(R.id.tvCarInfo).text = ""
                    }

                    // Only the location and distance fields are inside this try. A bad lnglat
                    // leaves them empty and the map link off, and the rest of the row (contact
                    // button, status, offer) still binds.
                    helper.getView<TextView>(R.id.tvLocation).text = ""
                    helper.getView<TextView>(com.rexpq.guest.R.id.tvDistance).text = ""
                    helper.getView<View>(R.id.llPositionToMap).setOnClickListener(null)
                    try {
                        val latlng = it.lnglat

                        // The first part of lnglat is read as longitude and the second as
                        // latitude, so "116.4,39.9" gives lng 116.4 and lat 39.9.
                        val split = latlng.split(",")

                        it.location?.let {
                            helper.getView<TextView>(R.id.tvLocation).text = it.toString()
                            val lng = split[0].toDouble()
                            val lat = split[1].toDouble()

                            helper.getView<View>(R.id.llPositionToMap).setOnClickListener { v ->
                                MapOneActivity.start(
                                    context, lng,
                                    lat, data.location ?: ""
                                )
                            }
                        }

                        mPostLocation?.let {
                            // LatLng takes latitude first, so the two split parts are swapped here
                            // compared with MapOneActivity.start above.
                            val carLatLng = LatLng(
                                split[1].toDouble(),
                                split[0].toDouble()
                            )
                            val postLatLng = LatLng(
                                it.lat.toDouble(),
                                it.lng.toDouble()
                            )
                            val distanceInMeter = AMapUtils.calculateLineDistance(carLatLng, postLatLng)
                            // The distance comes back in metres and is shown in kilometres with
                            // two decimals, so 1234.5 m becomes "1.23".
                            val str = String.format("%.2f", (distanceInMeter / 1000))

                            val distance = "距您${str}KM"

                            helper.getView<TextView>(com.rexpq.guest.R.id.tvDistance).text = distance
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The contact is recorded on the server before the call starts; a null phone
                    // still records it and then only shows a toast.
                    helper.getView<View>(R.id.tvContactHim).setOnClickListener {
                        uploadTruckContact(data.truckUserId.toString())

                        val phone = data.phone
                        if (phone != null) {
                            callPhone(phone, "选择司机", mCargoId, data.truckUserId.toString())
                        } else {
                            toast("数据有误")
                        }
                    }

                    // Binding also sets the fragment's isSelected, so a confirmed row seen here
                    // keeps the flag true until reload or the next list response.
                    if (it.cargoConfirmStatus == 1) {
                        isSelected = true
                        helper.getView<View>(R.id.ivSureTruck).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.ivSureTruck).visibility = View.GONE
                    }

                    if (it.contactStatus == 1) {
                        helper.getView<View>(R.id.tvIsFriend).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.tvIsFriend).visibility = View.GONE
                    }

                    // Choose mode swaps the contact button for the choose circle; a
                    // notifyDataSetChanged call from the menu rebinds every row to pick this up.
                    if (isChoosing) {
                        helper.getView<View>(R.id.ivChoose).visibility = View.VISIBLE
                        helper.getView<View>(R.id.tvContactHim).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.ivChoose).visibility = View.GONE
                        helper.getView<View>(R.id.tvContactHim).visibility = View.VISIBLE
                    }

                    // Every car's isChoose is cleared before this one is flipped, so at most one
                    // is chosen: tapping A picks A, tapping B moves the pick to B, and tapping B
                    // again leaves none and sets mChooseCar to null.
                    helper.itemView.setOnClickListener { itv ->
                        val choose = it.isChoose

                        mData.forEach { carOb ->
                            carOb.isChoose = false
                        }

                        it.isChoose = !choose

                        if (it.isChoose) mChooseCar = data else mChooseCar = null

                        // The whole list is rebound so every other row's circle switches back to
                        // unchosen.
                        setNewData(mData)
                    }

                    val view = helper.getView<ImageView>(R.id.ivChoose)
                    if (data.isChoose) {
                        view.setImageResource(R.mipmap.icon_circle_choose)
                    } else {
                        view.setImageResource(R.mipmap.icon_circle_unchoose)
                    }

                    // getMatchList sets uiType only on the first car of each group, so the status
                    // header shows only at the top of the contacted and not-contacted sections.
                    if (it.uiType == 1){
                        helper.getView<View>(R.id.llStatus).visibility = View.VISIBLE

                        helper.getView<View>(R.id.viewStatus).setBackgroundResource(R.drawable.v_green)

                        helper.getView<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#4EC195"))

                        helper.getView<TextView>(R.id.tvStatus).text = "已沟通"

                    }else if (it.uiType == 2){
                        helper.getView<View>(R.id.llStatus).visibility = View.VISIBLE

                        helper.getView<View>(R.id.viewStatus).setBackgroundResource(R.drawable.v_gray)

                        helper.getView<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#444A5B"))

                        helper.getView<TextView>(R.id.tvStatus).text = "未沟通"
                    }else{
                        helper.getView<View>(R.id.llStatus).visibility = View.GONE
                    }

                    //报价
                    if (it.offer==0L){
                        helper.getView<View>(R.id.llPrice).visibility = View.GONE
                    }else{
                        // offer is divided by 100 for display, so 12345 shows as "123.45" with the
                        // currency suffix, followed by the price unit.
                        helper.getView<View>(R.id.llPrice).visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tvOffer).text = "${it.offer/100f}元"
                        helper.getView<TextView>(R.id.tvPriceUnit).text = "/" + "${it.priceUnit}"
                    }
                }
            }
        }
        val layoutManager = LinearLayoutManager(context)
        rvCars.layoutManager = layoutManager
        rvCars.adapter = mFriendCarAdapter
        mFriendCarAdapter?.let { setEmptyViewDefault(it) }

        // Opens and closes the menu panel on each tap.
        flMenu.setOnClickListener {
            if (llMenuDetail.visibility == View.VISIBLE) {
                llMenuDetail.visibility = View.GONE
            } else {
                llMenuDetail.visibility = View.VISIBLE
            }
        }

        tvGiveUp.setOnClickListener {
            // The callback ignores its text argument; reaching it at all means the user confirmed,
            // and giveUp runs.
            BaseChooseDialog(
                requireActivity(),
                "是否确定放弃",
                "一大波司机正准备接单，是否确定放弃本次发货？",
                getString(R.string.cancel),
                getString(R.string.confirm),
                object : BaseChooseDialog.OnTextCallBack {
                    override fun getText(text: String) {
                        giveUp()
                    }
                }
            ).show()
        }

        tvChangeRecruitType.setOnClickListener {
            changeRecruitType()


        }

        // Logs an analytics event, then runs the same recruit-type switch as tvChangeRecruitType.
        llPause.setOnClickListener {
            MobclickAgent.onEvent(activity,"id_matching_drivers_pause");
            changeRecruitType()
        }

        // Leaves choose mode and shows the cargo controls again; mChooseCar and the isChoose flags
        // are kept as they were.
        tvCancel.setOnClickListener {
            llControllChoose.visibility = View.GONE
            llControllCargo.visibility = View.VISIBLE
            isChoosing = false

            mFriendCarAdapter?.notifyDataSetChanged()

            tvDruckNumTip.text = "为您推荐${mData.size}个司机"

        }

        tvChooseEdit.setOnClickListener {
            llControllChoose.visibility = View.VISIBLE
            llControllCargo.visibility = View.GONE
            isChoosing = true

            mFriendCarAdapter?.notifyDataSetChanged()
            tvDruckNumTip.text = "点击选择您指定的司机"
        }

        // Only submits when a row has been picked in choose mode; with no pick it shows a toast.
        tvChooseDriver.setOnClickListener {
            MobclickAgent.onEvent(activity,"id_matching_drivers_choose");
            mChooseCar?.let {
                choose(it)
            } ?: toast("请选择")
        }

        llSeeOrder.setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.CARGO_ID, mCargoId)
            }
            findNavController().navigate(R.id.action_ChooseDriverFragment_to_OrderDetailFragment, bundle)
        }
    }

    /**
     * Refreshing on each resume keeps the list and the recruit labels current after returning from
     * driver detail, chat or a phone call.
     */
    override fun onResume() {
        super.onResume()
        reload()
    }

    /**
     * On success it goes to the order detail for this cargo; failure and error only show the
     * message.
     */
    private fun choose(carOb: MactchCar) {
        val truckId = carOb.truckUserId.toString()

        MobclickAgent.onEvent(activity,"id_choose_truck_choose");
        APIService.get().chooseTruckId(
            mCargoId,
            truckId
        ).ok(
            Observer { t ->
                toast(getString(R.string.do_ok))

                val bundle = Bundle().apply {
                    putString(Constants.CARGO_ID, mCargoId)
                }
                findNavController().navigate(R.id.action_ChooseDriverFragment_to_OrderDetailFragment, bundle)
            }
        ).fail(
            Observer { t ->
                toast(t)
            }
        ).error(
            Observer { t ->
                toast(t)
            }
        ).enqueue(this)
    }

    /**
     * The waiting dialog is dismissed on all three outcomes; a response with null data still
     * dismisses it and leaves the labels unchanged.
     */
    private fun getGoodsDetail() {
        showWaiting()
        APIService.get().getGoodsDetail(mCargoId).ok(
            Observer<ApiResponse<GoodsDetail>> { response ->
                response?.data?.let {
                    mRecruitType = it.recruitType

                    // recruitType 1 is shown with the make-public label and the play icon; any
                    // other value gets the make-private label and the pause icon.
                    if (it.recruitType == 1) {
                        tvChangeRecruitType.text = "转为公开"
                        tvPausePub.text = "转为公开"
                        ivPause.setImageResource(R.mipmap.ic_play)
                        tvDriverTip.visibility = View.VISIBLE
                    } else {
                        tvChangeRecruitType.text = "转为私密"
                        tvPausePub.text = "转为私密"
                        ivPause.setImageResource(R.mipmap.ic_pause)
                        tvDriverTip.visibility = View.GONE
                    }

                    try {
                        // get(0) throws when either address list is empty; the catch then leaves
                        // mCustomMsg as it was and shows a toast.
                        val customMsg = it.boxType + it.weightStr + it.sizeStr

                        val cargo = CustomMessageCargo(
                            it.loadAddressList.get(0).city,
                            it.unloadAddressList.get(0).city,
                            customMsg,
                            mCargoId
                        )

                        mCustomMsg = Gson().toJson(cargo)
                    } catch (e: Exception) {
                        toast("获取货物信息错误")
                    }
                }

                dismissWaiting()
            }
        ).fail(
            Observer<String> { response ->
                dismissWaiting()
                toast(response)
            }
        ).error(
            Observer<String> { response ->
                dismissWaiting()
                toast(response)
            }
        ).enqueue(this)
    }

    /**
     * The lock covers only the request setup; the response arrives later through the observers, so
     * two quick taps can still send two requests.
     */
    @Synchronized
    private fun changeRecruitType() {
        showWaiting()

        var recruitType = 0
        // Maps 0 to 1 and every other value to 0, so a stored 1 or 2 both send 0.
        if (mRecruitType == 0) {
            recruitType = 1
        } else {
            recruitType = 0
        }
        val req = Req()
        // mCargoId must be numeric here, or toInt throws before the request is sent.
        req.id = mCargoId.toInt()
        req.recruitType = recruitType
        APIService.get().changeRecruitType(APIHelper.getRequestBody(req)!!).ok(
            Observer<ApiResponse<Any>> {
                // The update event goes out first, then the goods detail is fetched again so
                // mRecruitType and the labels show the new type.
                updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))
                getGoodsDetail()
                toast(getString(R.string.do_ok))

                dismissWaiting()
            }
        ).fail(
            Observer<String> { response ->
                toast(response)
                dismissWaiting()
            }
        ).error(
            Observer<String> { response ->
                toast(response)
                dismissWaiting()
            }
        ).enqueue(this)
    }

    private fun giveUp() {
        showWaiting()
        // On success the update event is posted before finish, so listeners of UPDATE_SOURCE_LIST
        // hear of the cancelled cargo.
        APIService.get().cancelCargo(mCargoId).ok(
            Observer<ApiResponse<Any>> {
                updateEventInfo(BaseEventInfo(EventConstants.UPDATE_SOURCE_LIST))
                toast(getString(R.string.do_ok))
                dismissWaiting()
                finish()
            }
        ).fail(
            Observer<String> { response ->
                toast(response)
                dismissWaiting()
            }
        ).error(
            Observer<String> { response ->
                toast(response)
                dismissWaiting()
            }
        ).enqueue(this)
    }

    /**
     * Serialized by APIHelper.getRequestBody as the body of the recruit-type request, carrying the
     * cargo id and the new type.
     */
    inner class Req {
        var id: Int? = 0
        var recruitType: Int? = 0
    }

    /** 记录联系司机 */
    private fun uploadTruckContact(truckUserId: String) {
        // The record request runs in the background; all three handlers are empty, so its outcome
        // never reaches the user and never blocks the phone call.
        APIService.get().uploadTruckContact(
            mCargoId,
            truckUserId
        ).
            ok (
            Observer<ApiResponse<Any>> {

            }
        ).fail(
            Observer<String> {

            }
        ).error(
            Observer<String> {

            }
        ).enqueue(this)
    }

    /** 去聊天 */
    private fun goChat(carOb: MactchCar, isMove: Boolean = false) {
        // A truckUserId of zero or below means there is no driver to chat with, so the toast and
        // log replace the navigation.
        if (carOb.truckUserId > 0) {
            ChatOneFragment.start(
                findNavController(),
                R.id.action_ChooseDriverFragment_to_ChatOneFragment,
                carOb.truckUserId.toString(),
                carOb.fullNameDes,
                if (isMove) mCustomMsg else "",
                "选择司机", requireActivity()
            )
        } else {
            toast("数据有误")
            LogUtils.log(carOb.javaClass, "数据有误")
        }
    }

    fun reload() {
        // Hides both control bars until getMatchList decides which to show from isSelected.
        llControllChoose.visibility = View.GONE
        llControllCargo.visibility = View.GONE
        isChoosing = false

        isSelected = false

        mChooseCar = null

        mFriendCarAdapter?.notifyDataSetChanged()

        // This count still uses the old mData, so it may be stale until getMatchList answers and
        // rewrites the text.
        tvDruckNumTip.text = "为您推荐${mData.size}个司机"

        getMatchList()
        getGoodsDetail()
    }


    private fun getMatchList() {
        // The list is cleared before each request, and again as each answer fills it, so repeated
        // onResume calls don't stack duplicates.
        mData.clear()
        APIService.get().getMatchList(mCargoId).ok(
            Observer<ApiResponse<List<MactchCar>>> { response ->

                val contactDatas: MutableList<MactchCar> = ArrayList()
                val nonConatactDatas: MutableList<MactchCar> = ArrayList()

                // Each flag lets only the first car of its group take a uiType, which marks where
                // that group's header goes.
                var isblueTitle = true
                var isPurpleTitle = true
                response?.data?.let { cars ->
                    isSelected = false
                    cars.forEach {
                        // One confirmed car anywhere in the response is enough to treat a driver
                        // as already selected.
                        if (it.cargoConfirmStatus == 1) {
                            isSelected = true
                        }
                        // Cars with status 1 go to the contacted group, and all other status
                        // values go to the second group.
                        if (it.status == 1) {
                            if (isblueTitle){
                                isblueTitle = false
                                it.uiType = 1
                            }
                            contactDatas.add(it)
                        } else {
                            if (isPurpleTitle){
                                isPurpleTitle = false
                                it.uiType = 2
                            }
                            nonConatactDatas.add(it)
                        }
                    }

                    mData.clear()
                    mData.addAll(contactDatas)
                    mData.addAll(nonConatactDatas)

                    // With null data this line is skipped and only the empty view is set, so the
                    // adapter keeps its previous rows while the cleared mData gives a count of
                    // zero.
                    mFriendCarAdapter?.setNewData(mData)
                } ?: mFriendCarAdapter?.let { setEmptyViewDefault(it) }

                tvDruckNumTip.text = "为您推荐${mData.size}个司机"

                tvTip.text = "您可以联系司机或等待司机联系您"

                LogUtils.log(javaClass, "已选择过了司机：$isSelected")

                // Before a driver is confirmed the user gets the cargo controls; after that only
                // the link to the order detail is shown.
                if (!isSelected) {
                    llControllCargo.visibility = View.VISIBLE
                    llSeeOrder.visibility = View.GONE
                } else {
                    llControllCargo.visibility = View.GONE
                    llSeeOrder.visibility = View.VISIBLE
                }
            }
        ).fail(
            Observer { t ->
                toast(t)
                dismissWaiting()
            }
        ).error(
            Observer { t ->
                toast(t)
                dismissWaiting()
            }
        ).enqueue(this)
    }
}
