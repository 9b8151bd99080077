/*
 * Looks up a driver by phone number, shows the match with their trucks and route, and opens that
 * driver's detail screen. If the number has no registered user, it offers to invite it. Each edit
 * in the search field calls search, which only sends a request once the text has at least 11
 * characters. A found record replaces the adapter's data with a one-item list, and a missing one
 * opens the invite dialog. The contacts button needs READ_CONTACTS. When the permission is
 * missing, checkPermissions requests it, and the observer set up in initData opens the contact
 * picker after the grant event arrives on LiveDataBus.
 */
package com.obbelix.guest.main.action

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import pub.devrel.easypermissions.EasyPermissions
import rex.ibaselibrary.activity.contact.ContactPersonActivity
import rex.ibaselibrary.base.XApplication
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.SoftKeyBoardUtil

class AddFriendCarFragment : BaseMainFragment() {
    /**
     * Created in initView, so it is null until then; search and the item click handler read it
     * through safe calls.
     */
    var mAdapterSearch: BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_search_car_add
    }

    override fun initView() {
        // The back arrow and the done button both just close the screen through finish.
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener { finish(it) }
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener { finish(it) }
        requireView().findViewById<RelativeLayout>(R.id.rlAddPhoneContacts).setOnClickListener {
            MobclickAgent.onEvent(activity, "id_add_new_many_friend")
            // When the permission is missing, this opens nothing. checkPermissions starts a
            // request instead, and the picker is opened later by the observer in initData.
            if (checkPermissions())
                ContactPersonActivity.start(activity ?: return@setOnClickListener)
        }
        requireView().findViewById<EditText>(R.id.etSearchNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so with 12 characters typed a request is sent at the 11th
                // and again at the 12th.
                s?.toString()?.let { search(it) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        // Starts with null data, so the list stays empty until a search returns a record.
        mAdapterSearch = object :
                BaseQuickAdapter<ContactCarTruckList, BaseViewHolder>(R.layout.item_find_all_car_new, null) {
            override fun convert(helper: BaseViewHolder, item: ContactCarTruckList) {
                bindContactCarItem(item, helper)
            }

            private fun bindContactCarItem(item: ContactCarTruckList, helper: BaseViewHolder) {
                bindImageHeader(helper.getView(R.id.civIcon), item.head)

                helper.getView<TextView>(R.id.tvPersonName).text = item.fullNameDes.toString()


                helper.getView<View>(R.id.ivCallPhone).setOnClickListener {
                    item.phone?.let { it1 -> callPhone(it1, "货车列表") }
                }

                // The badge shows only when idCardStatus is exactly 1; every other value hides it.
                if (item.idCardStatus == 1) {
                    helper.getView<View>(R.id.ivAuth).visibility = View.VISIBLE
                } else {
                    helper.getView<View>(R.id.ivAuth).visibility = View.GONE
                }
                val ll: LinearLayout? = helper.getView(R.id.llTruckContainer)
                if (ll != null) {
                    // Rows are reused by the RecyclerView, so old truck views must be cleared or
                    // they would pile up across items; a null truckList leaves the container
                    // empty.
                    ll.removeAllViews()
                    item.truckList?.forEach {
                        val view = View.inflate(activity, R.layout.item_truck_ll, null)
                        val tvCarNum = view.findViewById<TextView>(R.id.tvCarNum)
                        val tvCarDes = view.findViewById<TextView>(R.id.tvCarDes)
                        tvCarNum.text = it.name.toString()
                        tvCarDes.text = it.boxType.toString()
                        ll.addView(view)
                    }
                }

                val positions: LinearLayout? = helper.getView(R.id.llPositionContainer)
                if (positions != null) {
                    // Cleared for the same reuse reason. The return below leaves the whole bind
                    // method, which is safe only because the route is the last thing bound.
                    positions.removeAllViews()
                    if (item.route.isNullOrEmpty()) {
                        return
                    }

                    if (item.route.contains(",")) {
                        val positionList = item.route.split(",")
                        // at most four cities, followed by an ellipsis entry
                        positionList.forEach {
                            // Example: route "A,B,,C,D,E,F" skips the empty piece, adds A to D
                            // while childCount is 0 to 3, adds "..." for E at childCount 4, and
                            // adds nothing for F at childCount 5.
                            if (!TextUtils.isEmpty(it)) {
                                val view = View.inflate(activity, R.layout.item_position_ll, null)
                                val tvCity = view.findViewById<TextView>(R.id.tvCity)
                                if (positions.childCount < 4) {
                                    tvCity.text = it
                                    positions.addView(view)
                                } else if (positions.childCount == 4) {
                                    tvCity.text = "..."
                                    positions.addView(view)
                                }
                            }
                        }
                    } else {

                        // A route with no comma is shown whole as one city. A route such as "A,"
                        // still takes the split branch above.
                        val view = View.inflate(activity, R.layout.item_position_ll, null)
                        val tvCity = view.findViewById<TextView>(R.id.tvCity)
                        tvCity.text = item.route.toString()
                        positions.addView(view)
                    }
                }

            }
        }
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSearch).layoutManager =
                linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvSearch).adapter = mAdapterSearch
        mAdapterSearch?.setOnItemClickListener { adapter, view, position ->
            goCarDetail(adapter, position, view)
        }
    }


    private fun goCarDetail(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, position: Int, view: View) {
        // Returns silently when the adapter is null. The cast relies on every item in the data
        // being a ContactCarTruckList.
        val car: ContactCarTruckList = (adapter?.data?.get(position) ?: return) as ContactCarTruckList
        val bundle = Bundle()
        val userId = car.userId
        // Without a userId the detail screen has nothing to load, so it shows a toast and stays on
        // this screen.
        if (TextUtils.isEmpty(userId)) {
            toast("数据有误")
            return
        } else {
            bundle.putString(Constants.USER_ID, car.userId)
        }
        Navigation.findNavController(view).navigate(R.id.action_addFriendCarFragment_to_DriverDetailFragment, bundle)

    }

    private fun search(number: String) {
        // A phone number needs at least 11 characters, so shorter input sends no request and hides
        // no keyboard.
        if (!TextUtils.isEmpty(number) && number.length >= 11) {
            // Hides the keyboard before the request so the waiting indicator and the result are
            // not covered.
            if (requireView().findViewById<EditText>(R.id.etSearchNumber) != null) {
                activity?.let {
                    SoftKeyBoardUtil.hideKeyBoard(
                            it,
                            it.findViewById<EditText>(R.id.etSearchNumber)
                    )
                }
            }
            // Each of the three callbacks below calls dismissWaiting, so the indicator closes on
            // whichever path the response takes.
            showWaiting()
            // The response holds one record, not a list. Wrapping it in a one-item list replaces
            // any earlier result, and null data leads to the invite dialog. enqueue(this) ties the
            // request to this fragment.
            APIService.get().userQueryContactCar(number)
                    .ok(Observer<ApiResponse<ContactCarTruckList>> { response ->
                        dismissWaiting()
                        // no registered user found: offer to invite the number
                        response?.data?.let { data ->
                            mAdapterSearch?.setNewData(arrayListOf(data))
                        } ?: invite(number)
                    })
                    .fail(Observer { error ->
                        dismissWaiting()
                        // Shows the failure message and leaves the earlier result in the list.
                        toast(error)
                    })
                    .error(Observer { error ->
                        dismissWaiting()
                        toast(error)
                    })
                    .enqueue(this)
        }
    }

    private fun invite(phone: String) {
        // The message depends on guest mode. Only the confirm button, through getText, sends the
        // invite.
        BaseChooseDialog(activity!!, getString(R.string.tip_not_register_phone),
                if (XApplication.instance().isGuest()) getString(R.string.tip_send_sms_to_friend_guest) else getString(R.string.tip_send_sms_to_friend_car),
                getString(R.string.cancel), getString(R.string.done), object : BaseChooseDialog.OnTextCallBack {
            override fun getText(text: String) {
                // The outcome is only shown as a toast, and the search list is not changed.
                APIService.get().invitePhoneUser(phone)
                        .ok(Observer<ApiResponse<Any>> {
                            ToastUtil.toastShortMessage(getString(R.string.do_ok))
                        })
                        .fail(Observer {
                            ToastUtil.toastShortMessage(it)
                        })
                        .error(Observer {
                            ToastUtil.toastShortMessage(it)
                        })
                        .enqueue(this@AddFriendCarFragment)
            }
        }).show()
    }


    override fun initData() {
        // The observer is tied to this fragment's lifecycle. It opens the contact picker when the
        // posted list of granted permissions contains READ_CONTACTS.
        LiveDataBus.get().with(EventConstants.ON_PERMISSIONS_GRANTED, MutableList::class.java)
                .observe(this, Observer {
                    if (it != null) {
                        for (i in it) {
                            if (i == Manifest.permission.READ_CONTACTS) {
                                activity?.let { activity ->
                                    ContactPersonActivity.start(activity)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Returns true only when the permission is already held. Otherwise it requests it with code 2
     * and returns false, and it also returns false when the fragment has no activity.
     */
    private fun checkPermissions(): Boolean {
        val perms = arrayOf(Manifest.permission.READ_CONTACTS)
        activity?.let {
            if (EasyPermissions.hasPermissions(it, *perms)) {
                return true
            } else {
                EasyPermissions.requestPermissions(it, "需要获取读取联系人权限", 2, Manifest.permission.READ_CONTACTS)
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the screen is paused; when there is no activity, the method
        // returns before hiding it.
        if (requireView().findViewById<EditText>(R.id.etSearchNumber) != null) {
            SoftKeyBoardUtil.hideKeyBoard(
                    activity ?: return,
                    activity?.findViewById(R.id.etSearchNumber)
            )
        }
    }


}
