/*
 * Provides an abstract base for fragments that inflate one layout and run the initView and
 * initData hooks on the created view. The inflated view is held in lastView and the initialized
 * flag, so onCreateView and onViewCreated together decide whether a returning screen reuses its
 * view and skips both hooks. It also adds helpers for toasts, navigating up, posting bus events
 * and copying text.
 */
package rex.ibaselibrary.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import rex.ibaselibrary.curr_pro_unique.bean.BaseEventInfo
import rex.ibaselibrary.utils.LiveDataBus

/**
 * A screen built from getLayoutId: initView, then initData, once the view exists. With the cache
 * on, the view is kept when the screen goes to the back stack and both run only the first time.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Holds the most recently inflated view, which onCreateView hands back while caching is on.
     */
    var lastView: View? = null
        private set
    private var initialized = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    /**
     * False for pages shown inside another screen.
     */
    open fun isRootUI(): Boolean = true

    open fun isOpenCacheUI(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val cached = lastView
        if (isOpenCacheUI() && cached != null) {
            (cached.parent as? ViewGroup)?.removeView(cached)
            return cached
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false).also { lastView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With caching off, both hooks run again each time the view is recreated, for example on
        // every return from the back stack.
        if (isOpenCacheUI() && initialized) return
        initialized = true
        initView()
        initData()
    }

    fun toast(msg: CharSequence?) {
        // Shows nothing for a null message or when the fragment has no context.
        if (msg != null) context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    fun finish() {
        findNavController().navigateUp()
    }

    fun finish(view: View) {
        Navigation.findNavController(view).navigateUp()
    }

    fun updateEventInfo(info: BaseEventInfo<out Any?>) {
        LiveDataBus.get().with(info.type).value = info.data
    }

    fun copyText(text: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
