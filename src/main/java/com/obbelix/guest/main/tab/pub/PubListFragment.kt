/*
 * Shows the user's offering-stage goods as a paged list and sends one chosen cargo to the other
 * user given in the arguments, then opens the one-to-one chat. initView builds the adapter, the
 * row-tap selection and the Done and refresh handlers, and initData reads the arguments and loads
 * one page. Pull-to-refresh resets mPage to 1 and load-more reuses it, so mPage always names the
 * next page to fetch. Each tap rebuilds mCurrCargoId and mCustomMsgList from the rows' isSelect
 * flags, and Done needs mCurrCargoId set before it calls the server and passes mCustomMsgList on
 * to the chat.
 */
package com.obbelix.guest.main.tab.pub

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import com.obbelix.guest.main.chat.ChatOneFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import rex.ibaselibrary.activity.chat.CustomMessageCargo
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.GoodsAllListBean
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.LogUtils

class PubListFragment : BaseMainFragment() {

    /**
     * Rows are shared between convert, the tap handler and the page loader, and each row's
     * isSelect flag is the only record of what is chosen.
     */
    private var mAdapterPubList: BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>? = null
    /**
     * Holds the id of the last selected row in list order, or null when no row is selected.
     */
    var mCurrCargoId: String? = null
    /**
     * Set to 1 by refresh and raised only after a successful load, so a failed load-more retries
     * the same page.
     */
    var mPage = 1
    var mOtherUserId = ""
    var mOtherNickname = ""
    /**
     * One Gson JSON string of CustomMessageCargo per selected row, in list order, handed to the
     * chat on Done.
     */
    var mCustomMsgList = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_pub_list
    }

    override fun initView() {
        mAdapterPubList = object: BaseQuickAdapter<GoodsAllListBean, BaseViewHolder>(R.layout.item_pub_goods_list, null) {
            override fun convert(helper: BaseViewHolder, data: GoodsAllListBean) {
                helper.getView<TextView>(R.id.tvFrom).text = data.fromCity + " " + data.fromCounty
                helper.getView<TextView>(R.id.tvTo).text = data.toCity + " " + data.toCounty
                // Weight and size are appended straight after the box type with no separator
                // between them.
                var des = data.categoryName + " | " + data.boxType
                des += data.weightStr
                des += data.sizeStr
                helper.getView<TextView>(R.id.tvDes).text = des
                // The checkbox view mirrors the row's isSelect flag, so a flag change shows only
                // after notifyDataSetChanged.
                helper.getView<ImageView>(R.id.isSelect).isSelected = data.isSelect
            }
        }
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPubList).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvPubList).adapter = mAdapterPubList
        mAdapterPubList?.setEmptyViewDefault()
        mAdapterPubList?.setOnItemClickListener { adapter, view, position ->
            val items = adapter.data as List<GoodsAllListBean>
            // Cleared first so a deselected row drops out of the messages and the push.
            mCustomMsgList.clear()
            // Reset so Done sees an empty id and shows the tip when the tap leaves nothing
            // selected.
            mCurrCargoId = null
            // Several rows can stay selected; if rows 0 and 2 are selected, two messages are built
            // and mCurrCargoId ends as row 2's id.
            for (i in items.indices) {
                val item = items[i]
                // 点击项切换选中状态
                if (i == position) item.isSelect = !item.isSelect
                if (item.isSelect) {
                    mCurrCargoId = item.id.toString()
                    var des = item.categoryName + " | " + item.boxType
                    des += item.weightStr
                    des += item.sizeStr
                    val customMessageCargo = CustomMessageCargo(item.fromCity, item.toCity, des, mCurrCargoId)
                    mCustomMsgList.add(Gson().toJson(customMessageCargo))
                }
            }
            mAdapterPubList?.notifyDataSetChanged() //整个adapter更新
        }
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // Only the single id in mCurrCargoId is sent to the server, while the chat gets every
            // selected row's message.
            if (TextUtils.isEmpty(mCurrCargoId)) {
                toast(getString(R.string.tip_choose_empty_source))
                return@setOnClickListener
            }
            // Each of the three outcomes dismisses the waiting dialog.
            showWaiting()
            APIService.get().showCargoToDriver(mCurrCargoId!!, mOtherUserId).ok(object : Observer<ApiResponse<Any>> {
                override fun onChanged(response: ApiResponse<Any>?) {
                    toast(getString(R.string.do_ok))
                    dismissWaiting()
                    // Navigates only after the server accepts the push, passing the other user,
                    // their nickname and the cargo messages.
                    ChatOneFragment.start(findNavController(), R.id.action_PubListFragment_to_ChatOneFragment, mOtherUserId, mOtherNickname, mCustomMsgList, "已发布列表", activity!!)
                }
            }).fail(object : Observer<String> {
                override fun onChanged(t: String?) {
                    toast(t)
                    dismissWaiting()
                }
            }).error(object : Observer<String> {
                override fun onChanged(t: String?) {
                    toast(t)
                    dismissWaiting()
                }
            }).enqueue(this)
        }

        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPage = 1
                    initData()
                }
            })

            it.setOnLoadmoreListener(object : OnLoadmoreListener {
                override fun onLoadmore(refreshLayout: RefreshLayout) {
                    initData()
                }
            })
        }
    }

    override fun initData() {
        arguments?.let {
            // Both fall back to an empty string when the key is missing.
            mOtherUserId = it.getString(Constants.OTHER_USER_ID, "")
            mOtherNickname = it.getString(Constants.OTHER_USER_NICKNAME, "")
        }
        // Without the other user's id nothing can be sent, so the screen closes before any
        // request.
        if (TextUtils.isEmpty(mOtherUserId)) {
            toast("数据有误")
            LogUtils.log(javaClass, "数据有误")
            finish()
            return
        }
        // Requests the offering stage at the current mPage, which is 1 on first load and refresh.
        APIService.get().getGoodsByStep("offering", mPage).ok(object : Observer<ApiResponse<List<GoodsAllListBean>>> {
            override fun onChanged(response: ApiResponse<List<GoodsAllListBean>>?) {
                // A page after the first is appended and keeps existing selections, while page 1
                // replaces the whole list.
                if (mPage > 1) {
                    mAdapterPubList?.addData(response?.data)
                } else {
                    mAdapterPubList?.setNewData(response?.data)
                    // The new rows come unselected, so no cargo stays chosen.
                    mCurrCargoId = null
                    mCustomMsgList.clear()
                }
                // After page 1 loads, mPage is 2, so the next load-more asks for page 2.
                mPage++
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                // Both finish calls run whether refresh or load-more started the request, so
                // either spinner stops.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true)
            }
        }).fail(object : Observer<String> {
            override fun onChanged(t: String?) {
                toast(t)
                // A failed request leaves mPage unchanged.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true)
            }
        }).error(object : Observer<String> {
            override fun onChanged(t: String?) {
                toast(t)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadmore(true)
            }
        }).enqueue(this)
    }
}
