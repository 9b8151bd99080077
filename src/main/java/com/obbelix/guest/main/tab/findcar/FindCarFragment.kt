/*
 * Shows two pages in a ViewPager and keeps them in step with a two-button radio group. initView
 * reads the two buttons' starting text sizes and hands them to the group listener, which swaps
 * those sizes and moves the pager. initData builds the pages and adds a page listener that checks
 * the matching button. A swipe therefore checks a button, and when the check changes, the group
 * listener resizes the text and sets the pager to the page already shown.
 */
package com.obbelix.guest.main.tab.findcar

import android.util.TypedValue
import android.widget.RadioGroup
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.obbelix.guest.R
import com.obbelix.guest.base.BaseMainFragment
import kotlinx.android.synthetic.main.fragment_find_car.*
import rex.ibaselibrary.activity.MainTabAdapter
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LogUtils

class FindCarFragment : BaseMainFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_find_car
    }

    override fun isRootUI(): Boolean {
        return false
    }

    override fun initView() {
        // getTextSize returns pixels taken from the layout, so the checked look is whatever size
        // rbCarAll starts with, and the unchecked look is rbLastCar's.
        val selectSize = rbCarAll.getTextSize()
        val unSelectSize = rbLastCar.getTextSize()
        initListener(selectSize,unSelectSize)
    }

    // Enlarges the checked tab's text and switches the pager to the matching page
    private fun initListener(selectSize: Float, unSelectSize: Float) {
        rgCarTab.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rbCarAll -> {
                        // The pixel unit is needed because the sizes were read in pixels; the
                        // default sp unit would scale them a second time.
                        rbCarAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectSize)
                        rbLastCar.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize)
                        viewpager.setCurrentItem(0)
                    }
                    R.id.rbLastCar -> {
                        rbCarAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize)
                        rbLastCar.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectSize)
                        viewpager.setCurrentItem(1)
                    }
                }
            }
        })
    }

    /**
     * Returns true when logged in; otherwise it shows the login hint, navigates to the login
     * screen and returns false.
     */
    private fun checkLogin(): Boolean {
        if (AccountUtils.isLogin()) {
            return true
        } else {
            toast(getString(R.string.need_login_tip))
            findNavController().navigate(R.id.action_mainFragment_to_LoginFragment)
        }
        return false
    }

    var mMainTabAdapter: MainTabAdapter? = null

    override fun initData() {
        LogUtils.log(javaClass,"initData")
        // The list order fixes the page indices: 0 is CarAllFragment for rbCarAll, and 1 is
        // CarFriendFragment for rbLastCar.
        val mFragmentList: MutableList<BaseMainFragment> = mutableListOf(CarAllFragment(), CarFriendFragment())
        mMainTabAdapter = MainTabAdapter(childFragmentManager, mFragmentList)
        viewpager.setAdapter(mMainTabAdapter)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every position other than 0 checks rbLastCar.
                if(position==0){
                    rbCarAll.isChecked = true
                }else{
                    rbLastCar.isChecked = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }

}
