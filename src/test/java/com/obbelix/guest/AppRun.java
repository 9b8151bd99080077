package com.obbelix.guest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rex.ibaselibrary.utils.AccountUtils;
import rex.ibaselibrary.utils.LiveDataBus;

import standin.server.Refusal;
import standin.server.Request;
import standin.server.StandInServer;
import standin.server.Store;
import standin.server.UserRecord;

/**
 * Starts the stand-in server once, points the app at it, and starts the app the way its host
 * does.
 */
public final class AppRun {
    public static final StandInServer SERVER = StandInServer.start();

    static {
        System.setProperty("base_url", SERVER.baseUrl());
    }

    private AppRun() {
    }

    public static Store store() {
        return SERVER.store;
    }

    /** The message with which the server refuses the call; fails when it answers. */
    public static String refusal(String path, String... nameValues) {
        try {
            SERVER.call(Request.of(path, nameValues));
        } catch (Refusal r) {
            return r.msg;
        }
        throw new AssertionError(path + " was not refused");
    }

    /** Logs the phone's user in on the server and in the app, as the login screen does. */
    public static UserRecord logIn(String phone) {
        UserRecord user = store().login(phone);
        AccountUtils.INSTANCE.saveToken(user.token);
        AccountUtils.INSTANCE.saveUserId(String.valueOf(user.userId));
        return user;
    }

    /** MainActivity to its main screen, with location and storage already granted. */
    public static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startAsIs();
    }

    /** The app last started, to pause and resume it. */
    public static ActivityController<MainActivity> controller;

    public static MainActivity startAsIs() {
        clearEvents();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts the app and turns to its 我的 page. */
    public static MainActivity startOnMy() {
        MainActivity activity = start();
        activity.findViewById(R.id.rbMy).performClick();
        idle();
        return activity;
    }

    /**
     * A new process starts with an empty bus; that of an earlier test's app would still hold the
     * observers of its screens, which were never destroyed.
     */
    private static void clearEvents() {
        try {
            for (Field field : LiveDataBus.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(LiveDataBus.Companion.get())).clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a finger down (dy > 0) or up across the middle of the view. */
    public static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }
}
