/*
 * Provides a paged list screen on top of BaseFragment. initView finds the title and back button,
 * builds an adapter that forwards row binding to convertView, and wires the pull gestures. Each
 * gesture first sets mPage, then calls the subclass's initData.
 */
package rex.ibaselibrary.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import rex.ibaselibrary.R

/**
 * A titled list screen: rows of getItemRvLayoutId drawn by convertView; initData loads page mPage.
 * Pulling down reloads from page 1, pulling up at the end loads the next page.
 */
abstract class BaseRvFragment<T> : BaseFragment() {
    lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>
    lateinit var titleTextView: TextView
    lateinit var leftButton: View
    /**
     * One-based page for initData to fetch. Refresh resets it to 1 and load-more increments it
     * first, so after two load-mores initData sees 3.
     */
    var mPage = 1

    override fun getLayoutId(): Int = R.layout.base_rv_fragment

    abstract fun getItemRvLayoutId(): Int

    abstract fun convertView(helper: BaseViewHolder, data: T)

    override fun initView() {
        // requireView succeeds here because BaseFragment calls initView from onViewCreated.
        val root = requireView()
        titleTextView = root.findViewById(R.id.tvTitle)
        leftButton = root.findViewById(R.id.ivLeft)
        leftButton.setOnClickListener { finish(it) }
        // Starts with null data, so the list is empty until the subclass fills mAdapter.
        mAdapter = object : BaseQuickAdapter<T, BaseViewHolder>(getItemRvLayoutId(), null) {
            override fun convert(helper: BaseViewHolder, item: T) = convertView(helper, item)
        }
        root.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        root.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).run {
            // Both indicators close after a fixed 500 ms, whatever initData's loading does.
            setOnRefreshListener { mPage = 1; initData(); finishRefresh(500) }
            setOnLoadmoreListener { mPage++; initData(); finishLoadmore(500) }
        }
    }
}
