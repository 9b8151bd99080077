// Stand-in for AMap 2D map's MapView (a tile renderer that needs AMap's servers): a plain placeholder
// that shows "地图" and, for each marker, its label and its longitude, latitude.
package com.amap.api.maps2d;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class MapView extends TextView {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFDCEBD8);
        setTextColor(0xFF333333);
        setTextSize(16);
        setText("地图");
    }

    public AMap getMap() {
        return map;
    }

    void show(List<MarkerOptions> markers) {
        StringBuilder text = new StringBuilder("地图");
        for (MarkerOptions m : markers) {
            text.append("\n● ").append(m.getTitle()).append(String.format(Locale.ROOT, "\n%.6f, %.6f",
                    m.getPosition().longitude, m.getPosition().latitude));
        }
        setText(text);
    }
}
