package rex.ibaselibrary.activity.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import rex.ibaselibrary.R
import rex.ibaselibrary.activity.MapActivity
import rex.ibaselibrary.curr_pro_unique.common.Constants

/**
 * A chat screen: the conversation of the "chatInfo" argument in a ChatLayout under its title bar,
 * whose back button leaves. The JSON cards of "custom_msg" are sent once when the chat opens (empty
 * ones skipped), and 位置 picks a place in MapActivity, whose PoiItem comes back to
 * onActivityResult under Constants.MAP_RESULT.
 */
open class ChatFragment : Fragment() {
    protected var mChatInfo: ChatInfo? = null
    protected lateinit var mChatLayout: ChatLayout
    protected var mTitleBar: TitleBarLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mChatInfo = arguments?.getSerializable("chatInfo") as? ChatInfo
        mChatLayout = ChatLayout(inflater.context)
        mTitleBar = mChatLayout.titleBar
        initView()
        return mChatLayout
    }

    open fun initView() {
        mChatLayout.setChatInfo(mChatInfo)
        mTitleBar?.setOnLeftClickListener { findNavController().navigateUp() }
        mChatLayout.inputLayout.addAction(InputMoreActionUnit().apply {
            titleId = R.string.chat_send_location
            setOnClickListener {
                startActivityForResult(Intent(activity, MapActivity::class.java), Constants.MAP_RESULT)
            }
        })
        // Taken out of the arguments once sent, so coming back to this screen sends nothing again.
        arguments?.getStringArrayList("custom_msg")?.filter { it.isNotEmpty() }?.forEach {
            mChatLayout.sendMessage(MessageInfoUtil.buildCustomMessage(it), false)
        }
        arguments?.remove("custom_msg")
    }
}
