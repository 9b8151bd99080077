/*
 * Shows a single marker on a full-screen 2D map at the point passed in the intent extras, titled
 * with the TITLE extra.
 */
package rex.ibaselibrary.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions

/**
 * One point on the map, marked with its title.
 */
class MapOneActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mapView = MapView(this)
        setContentView(mapView)
        // LatLng takes latitude first, while start takes longitude first; missing extras fall back
        // to 0.0.
        val point = LatLng(intent.getDoubleExtra(LAT, 0.0), intent.getDoubleExtra(LNG, 0.0))
        mapView.map.addMarker(MarkerOptions().position(point).title(intent.getStringExtra(TITLE)))
    }

    companion object {
        const val LNG = "lng"
        const val LAT = "lat"
        const val TITLE = "title"

        /** Longitude first. */
        @JvmStatic
        fun start(context: Context?, lng: Double, lat: Double, title: String?) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, MapOneActivity::class.java)
                .putExtra(LNG, lng).putExtra(LAT, lat).putExtra(TITLE, title)
            // Starting an activity from a context that is not an Activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
