/*
 * Shows a cascading four-level address picker (province, city, county, countryside) built from an
 * address.json asset that Gson parses into Province objects. Four radio buttons in rgAddress act
 * as level tabs, and one RecyclerView lists the choices for the active level. Picking an entry
 * stores it in mCurrAddress, loads the next level through updateAddressRyUI and checks the next
 * tab, whose checked-change listener then updates mCurrAddressType. A selection ends in
 * doneOnclick, which reports a list to the OnResult callback and records the city in a
 * preference-backed history. Making the view visible calls reset, which returns to the province
 * level and refreshes the optional history row.
 */
package rex.ibaselibrary.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import rex.ibaselibrary.R
import rex.ibaselibrary.curr_pro_unique.bean.AddressHelper
import rex.ibaselibrary.curr_pro_unique.bean.Province
import rex.ibaselibrary.flow.FlowLayoutManager
import rex.ibaselibrary.utils.LogUtils
import rex.ibaselibrary.utils.PreferenceUtils
import rex.ibaselibrary.utils.ReadAssetsJsonUtil

class JDCityView : LinearLayout {
    constructor(context: Context) : super(context){
        initView(null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView(attrs)
    }

    var callType = 0

    private var tvTitle : TextView? = null
    private var tvBack : TextView? = null


    private var tvHistoricalArea : TextView? = null
    private var rvHistoricalArea : RecyclerView? = null
    private var rvArea : RecyclerView? = null
    private var rgAddress : RadioGroup? = null
    private var rbProvince : RadioButton? = null
    private var rbCity : RadioButton? = null
    private var rbCounty : RadioButton? = null
    private var rbCountryside : RadioButton? = null
    private var tvFilterResetCity : TextView?= null
    private var tvFilterDoneCity : TextView?= null
    /**
     * Parsed once in initView; while it is null, updateAddressRyUI returns false for every level.
     */
    private var mCityInfo: List<Province>?=null

    private var mAdapterArea : BaseQuickAdapter<String,BaseViewHolder>?=null
    private var mAdapterHistoryArea : BaseQuickAdapter<String,BaseViewHolder>?=null

    private var mOnResult: OnResult?=null

    fun setOnResult(impl: OnResult){
        mOnResult = impl
    }
    private fun initView(attrs: AttributeSet?){
        // Inflation must come before the findViewById calls below, which look up views in this
        // layout.
        View.inflate(context, R.layout.view_jd_city_view,this)

        val json= ReadAssetsJsonUtil.getJson("address.json",context)

        val type = object : TypeToken<List<Province>>(){}.type
        mCityInfo = Gson().fromJson(json,
            type
        )

        tvHistoricalArea = findViewById(R.id.tvHistoricalArea)
        rvHistoricalArea = findViewById(R.id.rvHistoricalArea)
        rvArea = findViewById(R.id.rvArea)
        rgAddress = findViewById(R.id.rgAddress)
        rbProvince = findViewById(R.id.rbProvince)
        rbCity = findViewById(R.id.rbCity)
        rbCounty = findViewById(R.id.rbCounty)
        rbCountryside = findViewById(R.id.rbCountryside)
        tvFilterResetCity = findViewById(R.id.tvFilterResetCity)
        tvFilterDoneCity = findViewById(R.id.tvFilterDoneCity)

        tvTitle = findViewById(R.id.tvTitle)
        tvBack = findViewById(R.id.tvBack)

        tvFilterResetCity?.let {
            it.setOnClickListener {
                reset()
            }
        }
        tvFilterDoneCity?.let {
            it.setOnClickListener {
                doneOnclick()
            }
        }
        tvBack?.let {
            it.setOnClickListener {
                // Back reports mNullAddress, four empty strings, whatever has been picked.
                mOnResult?.result(mNullAddress)
            }
        }

        // The history flag is read only when attributes are given, so the one-argument constructor
        // keeps it false and leaves both history views at their layout visibility.
        attrs?.let{
            val arr=context.obtainStyledAttributes(it, R.styleable.JDCityView)
            history=arr.getBoolean(R.styleable.JDCityView_history,false)

            if(history){
                tvHistoricalArea?.visibility = View.VISIBLE
                rvHistoricalArea?.visibility = View.VISIBLE
            }else{
                tvHistoricalArea?.visibility = View.GONE
                rvHistoricalArea?.visibility = View.GONE

            }

        }
        mAdapterArea = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_choose_city, null) {

            override fun convert(
                helper: BaseViewHolder,
                data: String
            ) {
                helper.getView<TextView>(R.id.tvAddressDes).text = data

                // An entry is highlighted when it equals the stored county and a city is set; for
                // example, after picking city A and county B, any row reading B is drawn blue.
                if(mCurrAddress[2]==data && mCurrAddress[1].isNotEmpty()){//highlight the chosen county
                    helper.getView<TextView>(R.id.tvAddressDes).setTextColor(Color.parseColor("#437CFF"))
                }else{
                    helper.getView<TextView>(R.id.tvAddressDes).setTextColor(Color.parseColor("#333333"))

                }
            }
        }

        rvArea?.layoutManager = LinearLayoutManager(context)
        rvArea?.adapter = mAdapterArea

        mAdapterHistoryArea = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hitstory_city, null) {

            override fun convert(
                helper: BaseViewHolder,
                data: String
            ) {
                helper.getView<TextView>(R.id.tvHisName).text = data
            }
        }
        rvHistoricalArea?.layoutManager = FlowLayoutManager()
        rvHistoricalArea?.adapter = mAdapterHistoryArea
        mAdapterHistoryArea?.let {
            // Tapping the literal 全国 reports three empty strings; any other entry, which
            // doneOnclick stored as a city name, is reported three times over.
            it.setOnItemClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
                val currAddress = adapter.data[i].toString()
                if(currAddress=="全国"){
                    mOnResult?.result(arrayListOf("","",""))
                }else{
                    mOnResult?.result(arrayListOf(currAddress,currAddress,currAddress))
                }

            }
        }

        mAdapterArea?.let {
            it.setOnItemClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int ->
                // next address type
                val nextAddressType = mCurrAddressType+1
                // Store the pick at the current level before loading, because updateAddressRyUI
                // reads mCurrAddress to find the next level's list.
                mCurrAddress[mCurrAddressType] = adapter.data[i].toString()

                // Example: on the city tab (type 1), picking a city calls updateAddressRyUI(2); if
                // that city has counties, the list switches to them and result is true, otherwise
                // the list keeps showing cities.
                var result = updateAddressRyUI(nextAddressType)
                // When a next level exists, earlier tabs are marked selected, later slots are
                // cleared, the next slot gets DEFAULT and its tab is checked, which fires the
                // rgAddress listener to set mCurrAddressType and redraw labels. With no next
                // level, or after the fourth level (type 4 matches no branch), only the current
                // tab's text changes.
                if(result && nextAddressType<4){//next type success!
                    val childAt = rgAddress?.getChildAt(nextAddressType)
                    val radioButton = childAt as RadioButton
                    (0..3).forEach {
                        (rgAddress?.getChildAt(it) as RadioButton).let {currRb->
                            if(it<nextAddressType){
                                currRb.isSelected = true
                            }else{
                                mCurrAddress[it] = ""
                                currRb.isSelected = false

                            }
                        }
                    }
                    mCurrAddress[nextAddressType]=DEFAULT

                    radioButton.isChecked = true

                    //切换RB
                }else{
                    (rgAddress?.getChildAt(mCurrAddressType) as RadioButton).text = adapter.data[i].toString()
                }
                // Rebinds the rows so the county highlight in convert follows the new selection.
                mAdapterArea?.notifyDataSetChanged()
                // Picking a county (type 2) finishes at once, after the countryside list, if any,
                // has been loaded and its tab checked.
                if(nextAddressType==3){
                    doneOnclick()
                }
            }
        }
        // Checking a tab, whether by the user or by code in reset and the item listener, sets the
        // active level and reloads its list from the slots already stored.
        rgAddress?.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rbProvince->{
                    mCurrAddressType = 0
                }
                R.id.rbCity->{
                    mCurrAddressType=1
                }
                R.id.rbCounty->{
                    mCurrAddressType=2

                }
                R.id.rbCountryside->{
                    mCurrAddressType=3
                }
            }
            updateAddressRyUI(mCurrAddressType)

        }

        // reset runs last so it sees the adapters, listeners and history flag set up above.
        reset()
    }


    /**
     * Placeholders are blanked before reporting, so levels not picked come out as empty strings;
     * for example, after choosing only province P and city C, the result is [P, C, "", ""] and C
     * is added to the history set.
     */
    fun doneOnclick(){
        for(i in mCurrAddress.indices){
            if(mCurrAddress[i] == DEFAULT)mCurrAddress[i]=""
        }
        if(mCurrAddress[1].isNotEmpty()){
            LogUtils.log(this.javaClass,"mCurrAddress",mCurrAddress.toString())

            PreferenceUtils.addSetData(PreferenceUtils.KEY_ADDRESS_HISTORY,mCurrAddress[1])
        }

        // Passes mCurrAddress itself; reset later swaps in a new list instead of clearing this
        // one.
        mOnResult?.result(mCurrAddress)
    }
    /**
     * Four slots: province, city, county, countryside. DEFAULT marks the slot being chosen, and an
     * empty string marks a level not reached.
     */
    private var mCurrAddress=arrayListOf("","","","")
    private var mNullAddress=arrayListOf("","","","")

    /**
     * Index of the checked tab, 0 to 3; updateAddressRyUI also uses it to pick tab colours.
     */
    private var mCurrAddressType=0

    /**
     * Setting VISIBLE goes through the override below, so showing with a title also resets the
     * selection.
     */
    fun showWithTitle(title:String){
        tvTitle?.text = title
        tvTitle?.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    /**
     * Every switch to VISIBLE starts a fresh selection; other visibility values leave the state
     * alone.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if(visibility == View.VISIBLE){
            reset()
        }
    }

    fun reset(){
        mCurrAddress = arrayListOf(DEFAULT,"","","")
        // A RadioButton that is already checked fires no change event, so in that case the
        // province list is loaded directly; otherwise checking it lets the rgAddress listener do
        // the same.
        if(rbProvince?.isChecked==true){
            mCurrAddressType=0
            updateAddressRyUI(mCurrAddressType)
        }else{
            rbProvince?.isChecked=true

        }
        (0..3).forEach {
            (rgAddress?.getChildAt(it) as RadioButton).let { rb ->
                rb.isSelected = it == 0
            }
        }

        // The history row starts with the literal 全国 followed by the stored city names, so the cap
        // of eight shows at most seven stored names. When the set is empty, only 全国 is shown and
        // the views keep their earlier visibility.
        if(history){
            var datas: MutableList<String>? = ArrayList()
            datas?.add("全国")
            val set = PreferenceUtils.getSetData(PreferenceUtils.KEY_ADDRESS_HISTORY)
            if(set!=null && set.size>0){
                rvHistoricalArea?.visibility = View.VISIBLE
                tvHistoricalArea?.visibility = View.VISIBLE
                datas?.addAll(set)
                datas?.let{d->
                    // show at most 8 history entries
                    if(d.size>8){
                        datas = d.subList(0,8)
                    }

                }

            }

            mAdapterHistoryArea?.setNewData(datas)

        }
    }
    /**
     * Placeholder put in the slot of the level being chosen; doneOnclick turns it back into an
     * empty string.
     */
    val DEFAULT = "请选择"

    private var history: Boolean=false
    /**
     * Receives four strings from doneOnclick and the back button, but three from a history tap.
     */
    fun interface OnResult{
        fun result(address:List<String>)
    }


    /**
     * Returns true only when mCityInfo is loaded and the level has a list to show. The province
     * level always counts; the others count only when AddressHelper finds a non-empty list for the
     * stored parents. Levels outside 0 to 3 load nothing and return false, and tab labels and
     * colours are redrawn on every call.
     */
    internal fun updateAddressRyUI(addressType:Int):Boolean{
        var result=false
        mCityInfo?.also {
            // A new helper is built on each call over the same parsed list.
            val addressHelper= AddressHelper(it)
            when(addressType){
                0->{//province
                    mAdapterArea?.setNewData(addressHelper.getProvinceListStr())
                    result=true
                }
                1->{//city
                    val cityListStr = addressHelper.getCityListStr(mCurrAddress[0])
                    if(cityListStr.isEmpty()){
                    }else{
                        mAdapterArea?.setNewData(cityListStr)
                        result=true
                    }
                }
                2->{//county
                    val areaListStr = addressHelper.getAreaListStr(mCurrAddress[0],mCurrAddress[1])
                    if(areaListStr.isEmpty()){
                    }else{
                        mAdapterArea?.setNewData(areaListStr)
                        result=true
                    }
                }
                3->{//countryside
                    val areaListStr = addressHelper.getAreaListStr(mCurrAddress[0],mCurrAddress[1],mCurrAddress[2])
                    if(areaListStr.isEmpty()){
                    }else{
                        mAdapterArea?.setNewData(areaListStr)
                        result=true
                    }
                }
            }
        }
        // Labels come from the slots, so the tab for an unreached level shows an empty string.
        rbProvince?.text = mCurrAddress[0]

        rbCity?.text =mCurrAddress[1]
        rbCounty?.text = mCurrAddress[2]
        rbCountryside?.text=mCurrAddress[3]

        var pleaseChoose = resources.getString(R.string.please_choose)
        val applyColor = resources.getColor(R.color.blue)
        val applyUnColor = resources.getColor(R.color.text_33)
        (0..3).forEach{//apply
            val radioButton = rgAddress?.getChildAt(it) as RadioButton
            // A tab gets applyUnColor only when it lies beyond the active level and its label
            // equals the please_choose resource; every other tab, including the active one, gets
            // applyColor. For example, with mCurrAddressType 1, a tab at index 2 labelled with
            // that resource gets applyUnColor while tab 1 keeps applyColor.
            val applyResult=it>mCurrAddressType && pleaseChoose==radioButton.text.toString()//已选择的不应该为该颜色
            LogUtils.log(this.javaClass,"$it > $mCurrAddressType:${it>mCurrAddressType} ==== ${radioButton.text}   $pleaseChoose result $applyResult")
            if(applyResult){
                radioButton.setTextColor(applyUnColor)
            }else{
                radioButton.setTextColor(applyColor)

            }
        }
        return result
    }


}
