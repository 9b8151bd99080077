// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout: the refresh layout as its listeners and
// callers see it. Only the members the app calls are here.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout setEnableLoadmore(boolean enable);

    /** Ends the refresh now; the success flag is the caller's report and changes nothing else. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends the refresh after the given milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadmore(boolean success);

    RefreshLayout finishLoadmore(int delayed);
}
