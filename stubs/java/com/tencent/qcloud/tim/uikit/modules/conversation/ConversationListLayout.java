// Stand-in for TUIKit 4.x's ConversationListLayout: the list of conversation rows, with tap and
// long-press listeners.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the rows, replaced whole by setData, and binds each row with
 * ConversationCommonHolder. Click listeners read the holder's adapter position at tap time, so a
 * row moved by re-sorting reports its current data; taps with no position are ignored.
 */
public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    private final List<ConversationInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new RowAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** The rows shown, in order. */
    List<ConversationInfo> getData() {
        return data;
    }

    void setData(List<ConversationInfo> rows) {
        data.clear();
        data.addAll(rows);
        getAdapter().notifyDataSetChanged();
    }

    private class RowAdapter extends Adapter<ConversationCommonHolder> {
        @Override
        public ConversationCommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationCommonHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(final ConversationCommonHolder holder, int position) {
            holder.layoutViews(data.get(position), position);
            holder.itemView.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (onItemClickListener != null && at != NO_POSITION) onItemClickListener.onItemClick(v, at, data.get(at));
            });
            holder.itemView.setOnLongClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (onItemLongClickListener == null || at == NO_POSITION) return false;
                onItemLongClickListener.OnItemLongClick(v, at, data.get(at));
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
