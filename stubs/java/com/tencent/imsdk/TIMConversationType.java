// Stand-in for Tencent IMSDK 4.x's TIMConversationType (the SDK is native code that needs Tencent's
// IM cloud): the two kinds of conversation the app names.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
