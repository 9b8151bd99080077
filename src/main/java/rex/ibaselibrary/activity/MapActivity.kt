/*
 * Lets the user search places by typed words and return one. Each text change starts an
 * asynchronous search, and onPoiSearched shows the newest matching answer in the list. A tap
 * returns the PoiItem at that row as the result and closes the screen. pois and the list rows
 * share indices, so pois must be refilled together with the adapter.
 */
package rex.ibaselibrary.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import kotlinx.android.synthetic.main.activity_map.*
import rex.ibaselibrary.R
import rex.ibaselibrary.curr_pro_unique.common.Constants

/**
 * Pick a place: the places matching the typed words, name over address; the chosen one is the
 * result, a PoiItem under Constants.MAP_RESULT_KEY.
 */
class MapActivity : AppCompatActivity(), PoiSearch.OnPoiSearchListener {
    /**
     * The places of the last accepted answer, index for index with the rows shown.
     */
    private val pois = ArrayList<PoiItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        tvMapBack.setOnClickListener { finish() }
        etMapSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A new search starts on every change, so answers may arrive for older text.
                PoiSearch(this@MapActivity, PoiSearch.Query(s.toString(), "", "")).apply {
                    setOnPoiSearchListener(this@MapActivity)
                    searchPOIAsyn()
                }
            }
        })
        // The tapped position indexes pois directly; this holds because the adapter is rebuilt
        // from pois on each accepted answer.
        lvMapPoi.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(Constants.MAP_RESULT_KEY, pois[position]))
            finish()
        }
    }

    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        // An answer to words typed before the current ones is dropped.
        if (rCode != 1000 || result.query.queryString != etMapSearch.text.toString().trim()) return
        pois.clear()
        pois.addAll(result.pois)
        // The address line joins cityName, adName and snippet with no separator.
        val rows = pois.map { mapOf("title" to it.title, "address" to "${it.cityName}${it.adName}${it.snippet}") }
        lvMapPoi.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf("title", "address"), intArrayOf(android.R.id.text1, android.R.id.text2))
    }

    companion object {
        /** Opens the picker; the place comes back to the fragment's onActivityResult under MAP_RESULT. */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, MapActivity::class.java), Constants.MAP_RESULT)
        }
    }
}
