// Stand-in for TUIKit 4.x's TUIKit entry (TUIKit is Tencent IM's UI kit and cannot be had here):
// keeps the application context the kit's toasts and views need. The IM itself is the in-process
// stand-in com.tencent.imsdk.TIMManager, which needs no set-up.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

public class TUIKit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
