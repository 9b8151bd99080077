// Stand-in for SmartRefreshLayout 1.0.x's SmartRefreshLayout, which no registry serves: a layout
// hosting one content view. Dragging the content down while it is at its top starts a refresh,
// dragging it up while it is at its end starts a load-more (unless disabled); each calls its
// listener once and stays busy until the matching finish call. The content follows the finger
// and springs back on release. Only the members the app calls are here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    /** How far the finger must travel for a pull to count. */
    private final float triggerDistance;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> refreshing = false, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        postDelayed(() -> loading = false, delayed);
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullDown() {
        View c = content();
        return refreshListener != null && !refreshing && !loading && (c == null || !c.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View c = content();
        return enableLoadmore && loadmoreListener != null && !refreshing && !loading
                && (c == null || !c.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - downY;
            return dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View c = content();
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (c != null && (dy > 0 ? canPullDown() : canPullUp())) c.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                if (c != null) c.setTranslationY(0);
                if (dy >= triggerDistance && canPullDown()) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (dy <= -triggerDistance && canPullUp()) {
                    loading = true;
                    loadmoreListener.onLoadmore(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (c != null) c.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }
}
