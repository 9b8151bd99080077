// Stand-in for TUIKit 4.x's PopDialogAdapter: the rows of a popup menu, one label each.
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each PopMenuAction as a plain TextView built in code, reusing convertView only when it is
 * a TextView.
 */
public class PopDialogAdapter extends BaseAdapter {
    private List<PopMenuAction> data = new ArrayList<>();

    public void setDataSource(List<PopMenuAction> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PopMenuAction getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int dp = (int) parent.getResources().getDisplayMetrics().density;
        row.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        row.setTextColor(0xFF333333);
        row.setTextSize(15);
        row.setText(getItem(position).getActionName());
        return row;
    }
}
