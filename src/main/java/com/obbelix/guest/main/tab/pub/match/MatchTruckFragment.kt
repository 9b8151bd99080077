/*
 * Fragment that inflates a fixed layout, loads no data, and closes itself through finish when the
 * ivLeft view is tapped, passing the tapped view along.
 */
package com.obbelix.guest.main.tab.pub.match

import android.widget.RelativeLayout
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment

class MatchTruckFragment : BaseMainFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_item_test
    }

    override fun initData() {
    }

    override fun initView() {
        view!!.findViewById<RelativeLayout>(R.id.ivLeft).setOnClickListener {
            finish(it)
        }
    }
}
