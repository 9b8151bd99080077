/*
 * Shows another user's driver profile, loaded by the user id in the fragment arguments, and lets
 * the viewer add or remove them as a contact, call them, or invite them to an order. initView
 * reads the id, wires the click handlers and creates three list adapters with no data. initData
 * fetches the profile, and bindUI fills the views and hands the lists to those adapters. bindUI
 * also sets mIsContact, which decides whether the add button adds or deletes; after either
 * succeeds, initData runs again so the label and flag refresh.
 */
package com.obbelix.guest.main.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.umeng.analytics.MobclickAgent

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_driver_info.*

import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.bean.OtherPerson
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.flow.FlowLayoutManager
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LogUtils

class DriverDetailFragment : BaseMainFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_driver_info

    var mAdapterCars: BaseQuickAdapter<OtherPerson.TruckListBean, BaseViewHolder>? = null

    var mAdapterHistoryArea: BaseQuickAdapter<String, BaseViewHolder>? = null

    var mAdapterCargo: BaseQuickAdapter<OtherPerson.CargoList, BaseViewHolder>? = null

    /**
     * Set only by bindUI; stays false until a profile has loaded, so a tap before then takes the
     * add path.
     */
    var mIsContact: Boolean = false

    /**
     * Starts at 3 and is replaced in initView by the pixel size of dp_3; 3 is kept if the activity
     * is null.
     */
    var mCarImageRadius = 3


    /**
     * Empty by default; initData refuses to load with an empty id.
     */
    var mOtherUserId = ""

    /**
     * Filled from fullNameDes in bindUI and passed on with order invitations, so it is empty if
     * the invite is tapped before the profile loads.
     */
    var mOtherUserName = ""

    override fun initView() {
        arguments?.apply {
            // A missing argument yields the empty default, which initData then rejects.
            mOtherUserId = getString(Constants.USER_ID, "")
        }
        // The add-or-delete choice is made at click time from the flag bindUI last set.
        tvAdd.setOnClickListener {
            if (mIsContact) {
                MobclickAgent.onEvent(activity, "id_user_info_del_it")
                delFriend()
            } else {
                MobclickAgent.onEvent(activity, "id_user_info_add_it")
                addFriend()
            }
        }
        ivLeft.setOnClickListener {
            finish(it)
        }
        tvInvitationToOrder.setOnClickListener {
            MobclickAgent.onEvent(activity, "id_user_info_invite_order")
            val bundle = Bundle()
            bundle.putString(Constants.OTHER_USER_ID, mOtherUserId)
            bundle.putString(Constants.OTHER_USER_NICKNAME, mOtherUserName)
            Navigation.findNavController(it).navigate(R.id.action_DriverDetailFragment_to_PubListFragment, bundle)
        }

        // Falls back to a raw 3 pixels when there is no activity.
        mCarImageRadius = activity?.resources?.getDimensionPixelSize(R.dimen.dp_3) ?: 3

        // The adapters start with no list; bindUI supplies their data through setNewData.
        mAdapterHistoryArea = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hitstory_city, null) {
            override fun convert(helper: BaseViewHolder, data: String) {
                var tv = helper.getView<TextView>(R.id.tvHisName)
                tv.text = data
            }
        }

        rvHistoricalArea.layoutManager = FlowLayoutManager()

        rvHistoricalArea.adapter = mAdapterHistoryArea

        mAdapterCargo = object : BaseQuickAdapter<OtherPerson.CargoList, BaseViewHolder>(R.layout.item_curr_cargo, null) {
            override fun convert(helper: BaseViewHolder, data: OtherPerson.CargoList) {
                var tvFrom = helper.getView<TextView>(R.id.tvFrom)
                // A trailing space is appended to each city name.
                tvFrom.text = data.fromCity + " "

                var tvTo = helper.getView<TextView>(R.id.tvTo)
                tvTo.text = data.toCity + " "
            }
        }

        rvCargo.layoutManager = FlowLayoutManager()

        rvCargo.adapter = mAdapterCargo

        // Car rows build their description from boxType plus only the positive figures; capacity
        // 10 and length 0 gives boxType followed by " | 10吨".
        mAdapterCars = object : BaseQuickAdapter<OtherPerson.TruckListBean, BaseViewHolder>(R.layout.item_driver_own_car, null) {
            override fun convert(helper: BaseViewHolder, data: OtherPerson.TruckListBean) {
                data.apply {
                    if (image != null) {
                        var iv = helper.getView<ImageView>(R.id.ivCar)
                        bindImageRect(iv, image, mCarImageRadius)
                    }
                    var tvName = helper.getView<TextView>(R.id.tvCarCode)
                    tvName.text = "${name}"

                    var tvCarDes = helper.getView<TextView>(R.id.tvCarDes)
                    var des = boxType
                    if (capacity > 0) {
                        des += " | ${capacity}吨"
                    }
                    if (length > 0) {
                        des += " | ${length}米"
                    }
                    tvCarDes.text = des
                }
            }
        }

        rvCars.layoutManager = LinearLayoutManager(context)
        rvCars.adapter = mAdapterCars

    }

    /**
     * On success it shows a toast, posts a friend-list update event and reloads the profile so the
     * button label flips; every branch dismisses the waiting dialog.
     */
    private fun addFriend() {
        showWaiting()
        APIService.get()
            .addContact(mOtherUserId)
            .ok(Observer {
                toast(getString(R.string.do_ok))
                updateEventInfo(BaseEventInfo<Any>(EventConstants.UPDATE_INFO_FRIEND_LIST))
                initData()
                dismissWaiting()
            })
            .fail(Observer {
                toast(it)
                dismissWaiting()
            })
            .error(Observer {
                toast(it)
                dismissWaiting()
            }).enqueue(this)

    }

    /**
     * An empty id shows a toast and closes the screen before any request is made.
     */
    override fun initData() {
        if (TextUtils.isEmpty(mOtherUserId)) {
            toast("无法访问")
            finish()
            return
        }
        showWaiting()
        APIService.get()
            .getOtherInfo(mOtherUserId)
            .ok(Observer {
                // A null response or null data leaves the views as they were; only the dialog is
                // dismissed.
                it?.apply {
                    data?.apply {
                        bindUI(data)
                    }
                }
                dismissWaiting()
            })
            .fail(Observer {
                toast(it)
                dismissWaiting()
            })
            .error(Observer {
                toast(it)
                dismissWaiting()
            }).enqueue(this)
    }

    /**
     * Mirrors addFriend, with the same success refresh and dismissal on every outcome.
     */
    private fun delFriend() {
        showWaiting()
        APIService.get()
            .deleteContact(mOtherUserId)
            .ok(Observer {
                toast(getString(R.string.do_ok))
                updateEventInfo(BaseEventInfo<Any>(EventConstants.UPDATE_INFO_FRIEND_LIST))
                initData()
                dismissWaiting()
            })
            .fail(Observer {
                toast(it)
                dismissWaiting()
            })
            .error(Observer {
                toast(it)
                dismissWaiting()
            }).enqueue(this)
    }

    private fun bindUI(otherPersonDriver: OtherPerson) {
        // Only the value 1 counts as a contact; any other value is treated as not a contact.
        mIsContact = otherPersonDriver.isContact == 1
        if (mIsContact) {
            requireView().findViewById<TextView>(R.id.tvAdd).text = getString(R.string.del_common_use_car)
        } else {
            requireView().findViewById<TextView>(R.id.tvAdd).text = getString(R.string.set_common_use_car)
        }

        bindImageHeader(civIcon, otherPersonDriver.head)
        tvPersonName.text = "${otherPersonDriver.fullNameDes}"
        mOtherUserName = otherPersonDriver.fullNameDes ?: ""

        // Without a truck name the line is hidden rather than left blank.
        otherPersonDriver.truckName?.let {
            tvCarCodeInfo.text = it
            tvCarCodeInfo.visibility = View.VISIBLE
        } ?: let {
            tvCarCodeInfo.visibility = View.GONE
        }

        // The listener is set again on every bind and reads the phone at click time; a null phone
        // makes the tap do nothing.
        tvCallPhone.setOnClickListener {
            otherPersonDriver.phone?.let {
                callPhone(it, "司机详情")
            }
        }
        tvCount.text = "运输${otherPersonDriver.transitCount}次"

        val calendar = Calendar.getInstance()
        // Driving age is the current year minus the licence year; a licence year ten years back
        // shows 驾龄10年.
        val age = calendar.get(Calendar.YEAR) - otherPersonDriver.driverLicenceYear
        // A licence year of 0 or below shows 驾龄0年, while a positive year that yields an age of 0
        // or less leaves the text unchanged.
        if (otherPersonDriver.driverLicenceYear > 0) {
            if (age > 0) {
                tvDriverAge.text = "驾龄${age}年"
            }
        } else {
            tvDriverAge.text = "驾龄0年"
        }

        // praiseRate is treated as a fraction and multiplied by 100 for display.
        tvSuccessRate.text = "${otherPersonDriver.praiseRate * 100}%好评率"

        otherPersonDriver.signature?.let {
            tvSelf.text = it
        }

        otherPersonDriver.location?.let {
            tvCurrPosition.text = it
        }

        // Index 1 is read as latitude and index 0 as longitude; a missing part or a non-numeric
        // value throws, is logged, and skips the distance.
        otherPersonDriver.lnglat?.let {
            try {
                // lnglat holds "longitude,latitude"
                val strLatLng = otherPersonDriver.lnglat
                val arrayLatLng = strLatLng.split(",")
                // The distance is shown only when a saved location exists.
                AccountUtils.getPostLocation()?.apply {
                    val dis =
                        AMapUtils.calculateLineDistance(
                            LatLng(arrayLatLng[1].toDouble(), arrayLatLng[0].toDouble()),
                            LatLng(lat.toDouble(), lng.toDouble())
                        )
                    // The distance in metres is converted to kilometres with two decimals, so 1500
                    // m shows as 1.50.
                    val sDis = String.format("%.2f", dis / 1000)
                    tvDistance.text = "距您" + sDis + "KM"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.log(it::class.java, "查看司机位置 error" + e.toString())
            }

        }

        // A null truck list leaves the adapter's previous list in place.
        otherPersonDriver.truckList?.let {
            mAdapterCars?.setNewData(it)
        }

        if ((otherPersonDriver.truckList?.size ?: 0) > 0) {
            tvCarsTitle.visibility = View.VISIBLE
        } else {
            tvCarsTitle.visibility = View.GONE
        }

        // The route is split on commas and empty pieces are dropped, so "A,,B" becomes A and B; a
        // route without a comma becomes a single entry.
        if (!TextUtils.isEmpty(otherPersonDriver.route)) {
            val listHist = arrayListOf<String>()
            if (otherPersonDriver.route.contains(",")) {
                otherPersonDriver.route.split(",").forEach {
                    if (!TextUtils.isEmpty(it)) {
                        listHist.add(it)
                    }
                }
                mAdapterHistoryArea?.setNewData(listHist)
                llHistoricalAreaTitle.visibility = View.VISIBLE
            } else {
                mAdapterHistoryArea?.setNewData(arrayListOf(otherPersonDriver.route))
                llHistoricalAreaTitle.visibility = View.VISIBLE
            }
        } else {
            llHistoricalAreaTitle.visibility = View.GONE
        }

        // A null cargo list likewise keeps whatever the adapter already holds.
        otherPersonDriver.dongTransitList?.let {
            mAdapterCargo?.setNewData(it)
        }

    }


}
