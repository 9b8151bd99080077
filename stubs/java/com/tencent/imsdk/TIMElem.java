// Stand-in for Tencent IMSDK 4.x's TIMElem: one element of a message (text or custom data).
package com.tencent.imsdk;

public class TIMElem {
}
