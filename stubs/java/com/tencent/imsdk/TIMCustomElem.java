// Stand-in for Tencent IMSDK 4.x's TIMCustomElem: an element carrying the app's own bytes (the app
// puts a JSON card in it).
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }
}
