// Stand-in for Umeng analytics' MobclickAgent (the served jar fails the JVM verifier under
// Robolectric): each event the app reports is logged with android.util.Log and kept, in order, in
// an in-memory list. Only the members the app calls are here.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Every event reported so far: its id and its attributes (a copy, possibly empty). */
    private static final List<Map<String, Object>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private MobclickAgent() {
    }

    /** An event with attributes. */
    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        record(eventId, attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes));
    }

    /** An event with one label. */
    public static void onEvent(Context context, String eventId, String label) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("label", label);
        record(eventId, attributes);
    }

    /** An event with no attributes. */
    public static void onEvent(Context context, String eventId) {
        record(eventId, new HashMap<String, Object>());
    }

    private static void record(String eventId, Map<String, Object> attributes) {
        Map<String, Object> event = new HashMap<>();
        event.put("id", eventId);
        event.put("attributes", Collections.unmodifiableMap(attributes));
        EVENTS.add(Collections.unmodifiableMap(event));
        Log.i(TAG, "event " + eventId + " " + attributes);
    }
}
