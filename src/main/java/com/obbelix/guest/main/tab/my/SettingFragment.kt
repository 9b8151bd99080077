/*
 * Builds a settings screen with back, feedback, privacy page, cache clearing, crash-log copying,
 * logout, account removal and an update check. initView wires every click listener and shows the
 * logout and removal rows only if the user is logged in at that moment. initData then fills in the
 * version text and cache size and runs a silent update check. checkNewApk serves both that silent
 * check and the update row's tap, and only the tap can open the update dialog. Logout and account
 * removal run the same steps: AccountUtils.loginOut, an UPDATE_INFO event, then finish.
 */
package com.obbelix.guest.main.tab.my

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.navigation.Navigation

import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

import rex.ibaselibrary.activity.WebActivity
import rex.ibaselibrary.base.dialog.BaseChooseDialog
import rex.ibaselibrary.base.tools.CrashHandler
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.test.TestActivity
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.DataCleanManager
import rex.ibaselibrary.utils.FileUtils
import rex.ibaselibrary.utils.UpdateSelfUtils

class SettingFragment : BaseMainFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }
        // Tapping more than five times opens the test screen
        var test  = 0
        requireView().findViewById<View>(R.id.btTest).setOnClickListener {
            test++
            if(test>5) activity?.let { t -> TestActivity.start(t) }
        }
        requireView().findViewById<RelativeLayout>(R.id.rlSuggestions).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_settingFragment_to_ComplaintFragment)
        }

        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            //退出登录
            AccountUtils.loginOut()
            updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO,""))
            finish(it)
        }

        requireView().findViewById<TextView>(R.id.tvTitle).setOnLongClickListener {
            // The safe cast gives null when no activity is attached; then nothing is copied and no
            // toast appears.
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                val clipData = ClipData.newPlainText("Log",FileUtils.getFileContent(CrashHandler.getCrashLogPath("")))
                clipboard.setPrimaryClip(clipData)
                toast("已复制信息到剪切板，粘贴发送吧")
            }
            // Returning true consumes the long press in every case, including when nothing was
            // copied.
            true
        }

        requireView().findViewById<RelativeLayout>(R.id.rlClearCache).setOnClickListener {
            activity?.let {
                BaseChooseDialog(it,it.getString(R.string.clear_cache),"清理所有缓存（不包含登录信息）",
                    it.getString( R.string.cancel), it.getString( R.string.done),object : BaseChooseDialog.OnTextCallBack{
                        // The callback ignores the text it receives; confirming the dialog is
                        // enough to clear data.
                        override fun getText(text: String) {
                            showWaiting()
                            DataCleanManager.cleanApplicationData(activity)
                            try {
                                // This local text shadows the callback parameter. The view is
                                // looked up through the activity, it, not through requireView.
                                val text = DataCleanManager.getTotalCacheSize(activity)
                                it.findViewById<TextView>(R.id.tvCacheSize).setText(text)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // The waiting indicator is dismissed even when reading the new
                                // cache size throws.
                                dismissWaiting()
                            }
                        }
                    }).show()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlAgreement).setOnClickListener {
            activity?.let {
                WebActivity.start(it,Constants.WEB_URL_GUEST_PRIVACY_AGREEMENT)
            }
        }

        // The clicked view is named view so that finish receives it, because it inside the let
        // refers to the activity.
        requireView().findViewById<RelativeLayout>(R.id.rlWrittenOff).setOnClickListener { view ->
            activity?.let {
                BaseChooseDialog(it,it.getString(R.string.written_off),it.getString( R.string.tip_written_off),
                    it.getString( R.string.cancel), it.getString( R.string.postive_written_off),object : BaseChooseDialog.OnTextCallBack{
                        override fun getText(text: String) {
                            AccountUtils.loginOut()
                            updateEventInfo(BaseEventInfo(EventConstants.UPDATE_INFO,""))
                            finish(view)
                        }
                    }).show()
            }
        }

        // Visibility is decided only once, when the view is set up, so a later change in login
        // state does not update these rows.
        if (AccountUtils.isLogin()) {
            requireView().findViewById<RelativeLayout>(R.id.rlWrittenOff).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLogout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlWrittenOff).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvLogout).visibility = View.GONE
        }

        requireView().findViewById<RelativeLayout>(R.id.rlCheckNewApk).setOnClickListener {
            checkNewApk(true)
        }

    }

    override fun initData() {
        // The single try covers every step, so if reading the cache size throws, the silent update
        // check never runs.
        try {
            requireView().findViewById<TextView>(R.id.tvVersion).setText("1.2.8(42)")
            val text = DataCleanManager.getTotalCacheSize(activity)
            requireView().findViewById<TextView>(R.id.tvCacheSize).setText(text)
            checkNewApk(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkNewApk(isShowDialog: Boolean) {
        // The point is hidden before the request, so a failed request, a null body or no newer
        // version leaves it hidden.
        requireView().findViewById<View>(R.id.isShowNewPoint).visibility = View.GONE
        APIService.get().checkUpdate(1).ok {
            val data = it?.data
            if(data==null) return@ok
            // Only a versionCode strictly greater than 42 counts as an update, so 43 shows the
            // point and 42 does not.
            if (data.versionCode > 42) {
                requireView().findViewById<View>(R.id.isShowNewPoint).visibility = View.VISIBLE
                // Only the update row passes true; the call from initData passes false, which
                // updates the point but never opens a dialog.
                if (isShowDialog && activity != null) {
                    UpdateSelfUtils.getInstance().showDialog(data,R.mipmap.ic_launcher,true)
                }
            }
        }.fail {
            // Both the fail and error callbacks just show their message as a toast.
            toast(it)
        }.error {
            toast(it)
        }.enqueue(this)
    }



}
