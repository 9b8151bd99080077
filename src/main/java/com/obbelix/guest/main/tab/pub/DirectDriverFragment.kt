/*
 * Shows the drivers the user can hand one cargo to, and lets the user either chat with a driver or
 * designate one and then chat. initView reads the cargo id from the arguments and closes the
 * screen if it is missing. It then builds the list adapter and a search field that re-queries by
 * phone number. initData loads the contact list into mOriginData and the adapter, and separately
 * builds mCustomMsg, a JSON cargo summary attached to the chat opened after a successful
 * designation. mCargoId, mOriginData and mCustomMsg are the state shared between these steps.
 */
package com.obbelix.guest.main.tab.pub

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ChatOneFragment

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_driver_direct_old.*

import rex.ibaselibrary.activity.chat.CustomMessageCargo
import rex.ibaselibrary.curr_pro_unique.bean.ContactCar
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.SoftKeyBoardUtil

class DirectDriverFragment : BaseMainFragment() {
    override fun initView() {
        val bundle = arguments
        if (bundle != null) {
            // A missing key or null value becomes an empty string, so the single isEmpty check
            // below covers both a missing bundle and a missing id.
            this.mCargoId = bundle.getString(Constants.CARGO_ID) ?: ""
        }
        if (TextUtils.isEmpty(mCargoId)) {
            toast("数据有误")
            LogUtils.log(this::class.java, "数据有误")

            // Every later request uses mCargoId, so the screen is closed here and setup stops
            // rather than running with an empty id.
            finish()

            return
        }

        ivLeft.setOnClickListener {
            finish(it)
        }
        val currYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        mFriendCarAdapter = object :
            BaseQuickAdapter<ContactCar, BaseViewHolder>(R.layout.item_driver_friend_choose_old, null) {
            override fun convert(helper: BaseViewHolder, data: ContactCar) {
                bindImageHeader(helper.getView(R.id.civIcon), data.head)
                helper.getView<TextView>(R.id.tvPersonName).text = "${data.fullNameDes}"
                helper.getView<TextView>(R.id.tvCarCodeInfo).text =  "${data.truckName}"
                helper.getView<TextView>(R.id.tvTransitCount).text = "运输${data.transitCount}次"
                // praiseRate is treated as a fraction, so 0.9 is shown as 90 followed by 好评.
                helper.getView<TextView>(R.id.tvPraiseRate).text = "${data.praiseRate * 100}%好评"
                helper.getView<TextView>(R.id.tvLocation).text = "暂无返回"
                helper.getView<TextView?>(R.id.tvDriverLicenceYear)?.let {
                    // Zero means no licence year is known, and the label is hidden. Otherwise the
                    // driving age is the current year minus the licence year, so a licence taken
                    // five years ago shows 驾龄5年.
                    if (data.driverLicenceYear != 0) {
                        it.visibility = View.VISIBLE
                        helper.getView<TextView>(R.id.tvDriverLicenceYear).text =
                            "驾龄${currYear - data.driverLicenceYear}年"
                    } else {
                        it.visibility = View.GONE
                    }
                }
                helper.getView<View>(R.id.tvContactHim).setOnClickListener {
                    goChat(data)
                }
                helper.getView<View>(R.id.tvDesignatedDriver).setOnClickListener {
                    // userId is preferred and targetUserId is the fallback. If both are empty, the
                    // click is dropped after a toast. goChat repeats the same fallback.
                    val userId = if (!TextUtils.isEmpty(data.userId)) {
                        data.userId
                    } else if (!TextUtils.isEmpty(data.targetUserId)) {
                        data.targetUserId
                    } else {
                        toast("数据有误")
                        LogUtils.log(data::class.java, "数据有误")

                        return@setOnClickListener
                    }
                    APIService.get()
                        .showCargoToDriver(mCargoId, userId)
                        .ok(Observer {
                            toast(getString(R.string.do_ok))
                            // hasCustom is true, so the chat carries mCustomMsg. If the goods
                            // detail has not loaded or failed, mCustomMsg is still empty and the
                            // chat opens without the cargo summary.
                            goChat(data, true)
                        })
                        .fail(Observer {
                            toast(it)
                        })
                        .error(Observer {
                            toast(it)
                        })
                        .enqueue(this@DirectDriverFragment)
                }
            }
        }

        var linearLayoutManager = LinearLayoutManager(context)
        rvCars.layoutManager = linearLayoutManager
        rvCars.adapter = mFriendCarAdapter
        mFriendCarAdapter?.setEmptyViewDefault()
        etSearchCar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchKey = s.toString()
                // Clearing the field restores mOriginData. That field holds whichever list was
                // loaded last, either the contact list or the latest phone search result.
                if (TextUtils.isEmpty(searchKey)) {
                    mFriendCarAdapter?.setNewData(mOriginData)
                } else {
                    searchCar(searchKey)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun goChat(data: ContactCar, hasCustom: Boolean = false) {
        val userId = if (!TextUtils.isEmpty(data.userId)) {
            data.userId
        } else if (!TextUtils.isEmpty(data.targetUserId)) {
            data.targetUserId
        } else {
            toast("数据有误")
            LogUtils.log(data.javaClass, "数据有误")

            return
        }
        ChatOneFragment.start(
            navController = findNavController(),
            nickName = data.fullNameDes,
            customMessageCargo = if (hasCustom) mCustomMsg else "",
            navToId = R.id.action_DirectDriverFragment_to_ChatOneFragment,
            userId = userId,
            tag = "指定司机",
            activity = activity!!
        )
    }

    private var mFriendCarAdapter: BaseQuickAdapter<ContactCar, BaseViewHolder>? = null

    /**
     * Any length other than 11 leaves the current list unchanged, so typing a partial number never
     * sends a request.
     */
    private fun searchCar(searchKey: String) {
        // Only search once a full 11-digit phone number has been entered
        if (searchKey.length != 11) {
            return
        }
        APIService.get()
            .getTruckAllListOne(0, APIHelper.getRequestBody(SearchCarByPhone(searchKey))!!)
            .ok(Observer {
                // A null payload only shows a toast. A non-null one, even an empty list, replaces
                // both mOriginData and the list on screen.
                it?.data?.let { data ->
                    mOriginData = data
                    mFriendCarAdapter?.setNewData(mOriginData)
                } ?: toast(getString(R.string.search_no_result))
            })
            .fail(Observer {
                toast(it)
            })
            .error(Observer {
                toast(it)
            })
            .enqueue(this@DirectDriverFragment)
    }

    /**
     * This is the list the search field falls back to when it is emptied. It is written by both
     * the contact list load and the phone search.
     */
    var mOriginData: List<ContactCar>? = null

    override fun initData() {
        getContactList()
    }

    private fun getContactList() {
        APIService.get().getContactCarListOld()
            .ok(Observer {
                mOriginData = it?.data
                mFriendCarAdapter?.setNewData(mOriginData)
            })
            .fail(Observer {
                toast(it)
            })
            .error(Observer {
                toast(it)
            })
            .enqueue(this@DirectDriverFragment)

        // This request runs in parallel with the contact list load. It only fills mCustomMsg and
        // does not touch the list.
        APIService.get().getGoodsDetail(mCargoId).ok(Observer {
            it?.data?.let {
                try {
                    // The summary uses only the first load address and the first unload address.
                    // Box type, weight and size are joined with no separator.
                    mCustomMsg = Gson().toJson(
                        CustomMessageCargo(
                            it.loadAddressList[0].city,
                            it.unloadAddressList[0].city,
                            it.boxType + it.weightStr + it.sizeStr,
                            mCargoId
                        )
                    )
                } catch (e: Exception) {
                    // An empty address list throws on index 0 and lands here. mCustomMsg then
                    // keeps its previous value.
                    toast("获取货物信息错误")
                }
            }
        }).fail(Observer {
            toast(it)
            dismissWaiting()
        }).error(Observer {
            toast(it)
            dismissWaiting()
        }).enqueue(this)

    }

    var mCustomMsg = ""
    var mCargoId = ""

    override fun onPause() {
        super.onPause()
        // The safe call guards against the search field view no longer being available when the
        // fragment pauses.
        etSearchCar?.let {
            SoftKeyBoardUtil.hideKeyBoard(
                activity,
                it
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_driver_direct_old
    }

    /**
     * This is the request body for the phone search: APIHelper.getRequestBody turns this object,
     * with its single phone field, into the body of the truck search call.
     */
    inner class SearchCarByPhone(phone: String) {
        var phone = ""

        init {
            this.phone = phone
        }
    }
}
