/*
 * Displays a server-fetched list of contacts, each with their trucks and route cities, and lets
 * the user add friends, import phone contacts, set a remark name, call a contact or open a driver
 * detail page. initView wires the click handlers, the list adapter, pull-to-refresh and an
 * event-bus observer once. Every refresh path (onResume, pull-to-refresh, the UPDATE_INFO_ORDER
 * event and a successful remark) goes through getContactList, which replaces the adapter data and
 * toggles the empty view. Adding a friend one by one and opening a detail page are gated by
 * checkLogin, which sends the user to the login screen when it fails.
 */
package com.obbelix.guest.main.tab.findcar

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_car_friend.*
import pub.devrel.easypermissions.EasyPermissions
import rex.ibaselibrary.activity.contact.ContactPersonActivity
import rex.ibaselibrary.base.dialog.BaseInputTextDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

class CarFriendFragment : BaseMainFragment() {
    /**
     * Null until initView assigns it, so every use goes through a safe call.
     */
    var mAdapterFindingCar: BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>? = null

    /**
     * Request body for remark, which fills both fields before handing it to
     * APIHelper.getRequestBody.
     */
    inner class RemarkReq {
        var targetUserId: String? = ""
        var remarkName: String = ""
    }

    /**
     * Returns true only if READ_CONTACTS is already granted; otherwise it starts a request with
     * code 2 and returns false, so the import does not start in the same tap. A null activity also
     * gives false.
     */
    private fun checkPermissions(): Boolean {
        val permissions = arrayOf(Manifest.permission.READ_CONTACTS)
        activity?.let {
            if (!EasyPermissions.hasPermissions(it, *permissions)) {
                EasyPermissions.requestPermissions(
                    it as Activity,
                    "需要获取读取联系人权限",
                    2,
                    Manifest.permission.READ_CONTACTS
                )
                return false
            }
            return true
        }
        return false
    }

    override fun initView() {
        tvAdd.setOnClickListener {
            MobclickAgent.onEvent(activity, "id_add_new_friend")//统计点击数

            if (checkLogin()) {
                Navigation.findNavController(it)
                    .navigate(R.id.action_mainFragment_to_addFriendCarFragment)
            }
        }
        // Empty-state button that repeats the same event, login check and navigation as tvAdd.
        tvAddFriendEmpty.setOnClickListener {
            MobclickAgent.onEvent(activity, "id_add_new_friend")//统计点击数

            if (checkLogin()) {
                Navigation.findNavController(it)
                    .navigate(R.id.action_mainFragment_to_addFriendCarFragment)
            }
        }
        tvBatchAddition.setOnClickListener {
            MobclickAgent.onEvent(activity, "id_add_new_many_friend")//统计点击数
            // Batch import checks only the contacts permission, not login.
            if (checkPermissions()) {
                activity?.let { activity ->
                    ContactPersonActivity.start(activity)
                }
            }
        }

        // Starts with no data; rows arrive through setNewData in getContactList, and convert binds
        // each visible row.
        mAdapterFindingCar =
            object :
                BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>(R.layout.item_find_all_car_remark, null) {
                override fun convert(helper: BaseViewHolder, item: ContactCarTruckList) {
                    bindContactCarTruckListItem(item, helper)
                }

                private fun bindContactCarTruckListItem(
                    contactCarTruckList: ContactCarTruckList,
                    helper: BaseViewHolder
                ) {
                    val icon = helper.getView<ImageView>(R.id.civIcon)
                    bindImageHeader(icon, contactCarTruckList.head)

                    val tvPersonName = helper.getView<TextView>(R.id.tvPersonName)
                    // toString on a null fullNameDes shows the text "null" instead of failing.
                    tvPersonName.text = contactCarTruckList.fullNameDes.toString()

                    // The listener is replaced on every bind, so after recycling it always
                    // captures the row's current item; a null phone makes the tap do nothing.
                    helper.getView<View>(R.id.ivCallPhone).setOnClickListener {
                        contactCarTruckList.phone?.let {
                            callPhone(it, "货车列表")
                        }
                    }

                    // Only idCardStatus 1 shows the badge, and any other value hides it; both
                    // branches are needed because a recycled row keeps the previous visibility.
                    if (contactCarTruckList.idCardStatus == 1) {
                        helper.getView<View>(R.id.ivAuth).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.ivAuth).visibility = View.GONE
                    }


                    // Cleared on every bind: a recycled row that held 2 trucks, rebound to an item
                    // with 1, would otherwise show 3.
                    val llTruckContainer = helper.getView<LinearLayout>(R.id.llTruckContainer)?.apply {
                        removeAllViews()
                    }
                    if (llTruckContainer != null) {
                        contactCarTruckList.truckList?.run {
                            for (bean in this) {
                                val view = View.inflate(activity, R.layout.item_truck_ll, null)
                                val tvCarNum = view.findViewById<TextView>(R.id.tvCarNum)
                                val tvCarDes = view.findViewById<TextView>(R.id.tvCarDes)
                                tvCarNum.text = bean.name.toString()
                                tvCarDes.text = bean.boxType.toString()
                                llTruckContainer.addView(view)
                            }
                        }
                    }

                    // A null userId makes the remark tap do nothing.
                    helper.getView<View>(R.id.llRemark).setOnClickListener {
                        contactCarTruckList.userId?.let {
                            remarkDialog(it)
                        }
                    }

                    // The early return on an empty or null route exits the whole bind method,
                    // which is safe only because this block is its last step.
                    helper.getView<LinearLayout>(R.id.llPositionContainer)?.run {
                        removeAllViews()
                        if (contactCarTruckList.route.isNullOrEmpty()) return
                        // For route "A,B,C,D,E,F" the loop adds A to D, adds "..." when childCount
                        // reaches 4, and skips E and F once childCount is 5. Empty segments from
                        // "A,,B" or a trailing comma are skipped.
                        if (contactCarTruckList.route.contains(",")) {
                            val split = contactCarTruckList.route.split(",")
                            for (cityItem in split) {
                                if (!TextUtils.isEmpty(cityItem)) {
                                    val positionView =
                                        View.inflate(activity, R.layout.item_position_ll, null)
                                    val tvCity = positionView.findViewById<TextView>(R.id.tvCity)
                                    // 最多显示4个城市，第5个位置显示省略号
                                    if (this.childCount < 4) {
                                        tvCity.text = cityItem
                                        this.addView(positionView)
                                    } else if (this.childCount == 4) {
                                        tvCity.text = "..."
                                        this.addView(positionView)
                                    }
                                }
                            }
                        } else {
                            // A route with no comma is shown as a single city, whatever its
                            // length.
                            val positionView = View.inflate(activity, R.layout.item_position_ll, null)
                            val tvCity = positionView.findViewById<TextView>(R.id.tvCity)
                            tvCity.text = contactCarTruckList.route.toString()
                            this.addView(positionView)
                        }

                    }
                }

            }
        rvFindingCar.apply {
            val linearLayoutManager = LinearLayoutManager(this@CarFriendFragment.context)
            layoutManager = linearLayoutManager
            adapter = mAdapterFindingCar
        }
        // The listener's adapter is typed with Any items, which is why goCarDetail casts each item
        // back.
        mAdapterFindingCar?.setOnItemClickListener { adapter, view, position ->
            goCarDetail(adapter, position, view)
        }
        smartRefreshLayout?.apply {
            setOnRefreshListener { getContactList() }
            // Load-more is off because getContactList fetches the whole list in one call.
            setEnableLoadmore(false)
        }
        // Bound to the fragment's lifecycle, so the event refetches the list only while the
        // fragment is active.
        LiveDataBus.get().with(EventConstants.UPDATE_INFO_ORDER).observe(this, Observer {
            getContactList()
        })
    }

    /**
     * Refetching on every resume also covers returning from the add-friend, contact-import and
     * detail screens this fragment opens.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun initData() {
        getContactList()
    }

    override fun getLayoutId(): Int = R.layout.fragment_car_friend

    override fun isRootUI(): Boolean = false

    /**
     * 备注弹窗
     */
    fun remarkDialog(targetUserId: String) {
        // activity!! throws if the fragment is detached when a remark row is tapped. The entered
        // text goes to remark unchecked.
        BaseInputTextDialog(
            activity!!,
            "添加姓名备注",
            "请输入备注内容",
            getString(R.string.cancel),
            getString(R.string.confirm),
            object : BaseInputTextDialog.OnTextCallBack {
                override fun getText(text: String) {
                    remark(targetUserId, text)
                }
            }
        ).show()
    }

    private fun remark(targetUserId: String, remarkName: String) {
        val req = RemarkReq()
        req.targetUserId = targetUserId
        req.remarkName = remarkName
        // The !! throws if the body builder returns null. Success refetches the list so the new
        // remark name appears; fail and error only toast the message.
        APIService.get().remark(APIHelper.getRequestBody(req)!!)
            .ok(Observer<ApiResponse<Any>> { response ->
                getContactList()
                toast("操作成功")
            })
            .fail(Observer { msg ->
                toast(msg)
            })
            .error(Observer { msg ->
                toast(msg)
            })
            .enqueue(this)
    }

    /**
     * finishRefresh(500) runs in all three callbacks so the refresh spinner stops whatever the
     * outcome. Null data counts as size 0 and shows the empty view. On fail or error the empty
     * view is shown, but the adapter keeps its current rows.
     */
    private fun getContactList() {
        APIService.get()
            .getContactCarList()
            .ok(Observer<ApiResponse<List<ContactCarTruckList>>> { response ->
                smartRefreshLayout.finishRefresh(500)
                val size = response?.data?.size ?: 0
                if (size > 0) {
                    emptyView.visibility = View.GONE
                    mAdapterFindingCar?.setNewData(response?.data)
                } else {
                    emptyView.visibility = View.VISIBLE
                    mAdapterFindingCar?.setNewData(null)
                }

            })
            .fail(Observer { msg ->
                smartRefreshLayout.finishRefresh(500)
                toast(msg)
                emptyView.visibility = View.VISIBLE
            })
            .error(Observer { msg ->
                smartRefreshLayout.finishRefresh(500)
                toast(msg)
                emptyView.visibility = View.VISIBLE
            })
            .enqueue(this)
    }


    /**
     * 判断是否登录
     */
    private fun checkLogin(): Boolean {
        // On failure it toasts and navigates to login itself, so callers just abort.
        if (AccountUtils.isLogin()) {
            return true
        } else {
            toast(getString(R.string.need_login_tip))
            findNavController().navigate(R.id.action_mainFragment_to_LoginFragment)
        }
        return false
    }

    private fun goCarDetail(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
        position: Int,
        view: View
    ) {
        if (!checkLogin()) return
        // The safe calls guard only against null; a position outside the list still throws from
        // get.
        adapter?.data?.get(position)?.run {
            val contactCarTruckList = this as ContactCarTruckList
            val bundle = Bundle()
            // userId is preferred and targetUserId is the fallback; if both are empty, the return
            // inside the inline run leaves goCarDetail without navigating.
            if (!TextUtils.isEmpty(contactCarTruckList.userId)) {
                bundle.putString(Constants.USER_ID, contactCarTruckList.userId)
            } else if (!TextUtils.isEmpty(contactCarTruckList.targetUserId)) {
                bundle.putString(Constants.USER_ID, contactCarTruckList.targetUserId)
            } else {
                toast("数据有误")
                LogUtils.log(this.javaClass, "数据有误")
                return
            }
            // Uses the clicked row view to find the nav controller, the same way initView's click
            // handlers navigate.
            Navigation.findNavController(view).navigate(
                R.id.action_mainFragment_to_DriverDetailFragment,
                bundle
            )
        }
    }
}
