// Stand-in for the customised TUIKit's TipFragment: holds the preset quick phrases the app loads
// from its server. The chat input (InputLayout) lists them under its 常用语 button.
package com.tencent.qcloud.tim.uikit.component.face;

import java.util.ArrayList;

public class TipFragment {
    private static ArrayList<String> data = new ArrayList<>();

    public static void setData(ArrayList<String> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static ArrayList<String> getData() {
        return new ArrayList<>(data);
    }
}
