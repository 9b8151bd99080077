// Stand-in for Tencent IMSDK 4.x's TIMCallBack: the outcome of a call that returns nothing.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
