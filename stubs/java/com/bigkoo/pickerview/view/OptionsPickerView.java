// Stand-in for Android-PickerView's OptionsPickerView (the library is served by no registry here):
// a dialog at the bottom of the screen with 取消 and 确定 over three columns side by side. Tapping
// a row chooses it in its column and tells the change listener the three positions, so the caller
// can put new lists into the columns (setNPicker) to link them; 确定 hands the three positions to
// the select listener and closes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final ListView[] columns = new ListView[3];
    private final int[] selected = new int[3];
    private final OnOptionsSelectChangeListener changeListener;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", Color.parseColor("#999999"), dp);
        TextView spacer = new TextView(context);
        TextView ok = button(context, "确定", Color.parseColor("#437CFF"), dp);
        bar.addView(cancel);
        bar.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setOnItemClickListener((parent, view, position, id) -> {
                selected[column] = position;
                if (this.changeListener != null) {
                    this.changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
                }
            });
            columns[i] = list;
            wheels.addView(list, new LinearLayout.LayoutParams(0, (int) (220 * dp), 1f));
        }
        root.addView(wheels);

        cancel.setOnClickListener(v -> dialog.dismiss());
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (selectListener != null) selectListener.onOptionsSelect(selected[0], selected[1], selected[2], v);
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context context, String text, int color, float dp) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(16);
        b.setGravity(Gravity.CENTER);
        b.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        return b;
    }

    /** The three columns' rows, each column on its own (not linked); a choice past a new list's end moves to its last row. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        List<List<T>> items = new ArrayList<>();
        items.add(options1Items);
        items.add(options2Items);
        items.add(options3Items);
        for (int i = 0; i < 3; i++) {
            List<T> rows = items.get(i) == null ? new ArrayList<>() : items.get(i);
            columns[i].setAdapter(new ArrayAdapter<>(dialog.getContext(),
                    android.R.layout.simple_list_item_activated_1, new ArrayList<>(rows)));
            selected[i] = Math.max(0, Math.min(selected[i], rows.size() - 1));
            columns[i].setItemChecked(selected[i], true);
        }
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        int[] options = {option1, option2, option3};
        for (int i = 0; i < 3; i++) {
            selected[i] = options[i];
            columns[i].setItemChecked(options[i], true);
        }
    }

    public void show() {
        dialog.show();
    }
}
