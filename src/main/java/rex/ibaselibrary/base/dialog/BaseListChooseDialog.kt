/*
 * Builds a fixed-width dialog with a title over a list. The init block fills the title, gives
 * ChooseAdapter a copy of items, and maps a tapped position back to items for the typed callback.
 */
package rex.ibaselibrary.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import rex.ibaselibrary.R
import rex.ibaselibrary.utils.UtilsUI

/**
 * A title over a list; tapping an item hands it to the callback and closes the dialog.
 */
class BaseListChooseDialog<T : Any>(
    context: Context,
    title: String,
    items: ArrayList<T>,
    callBack: OnTextCallBack<T>
) : Dialog(context) {

    init {
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(context, R.layout.dialog_list_choose, null)
        view.findViewById<TextView>(R.id.tvDialogTitle).text = title
        // ChooseAdapter takes ArrayList<Any>, so it gets a copy. The click handler indexes the
        // original items, which matches because neither list changes afterwards.
        val adapter = ChooseAdapter(R.layout.item_choose, ArrayList<Any>(items))
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            callBack.getText(items[position])
        }
        view.findViewById<RecyclerView>(R.id.rvChoose).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // The width is 280 dp converted to pixels, and the height wraps the list.
        setContentView(view, ViewGroup.LayoutParams(UtilsUI.dp2px(280f, context), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    interface OnTextCallBack<T> {
        fun getText(any: T)
    }
}
