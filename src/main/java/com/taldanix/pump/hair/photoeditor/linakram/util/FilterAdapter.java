/*
 * Binds a shared list of TextSwitch items to rows that show each item's text and a mark when its
 * flag is set. The adapter never changes flags itself. A tap passes the current position to the
 * listener, which is expected to update the flags, and the whole list is then rebound so the marks
 * match them.
 */
package com.taldanix.pump.hair.photoeditor.linakram.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.textstate.TextSwitch;

import java.util.ArrayList;

/**
 * The filter strip: one item per TextSwitch, showing its text; the flagged item is marked. A tap
 * reports the position to the listener, then the marks are redrawn from the flags it set.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * The list belongs to the caller and is not copied. Changes to it only show after a notify
     * call.
     */
    private final ArrayList<TextSwitch> items;
    private OnItemClickListener onItemClickListener;

    public FilterAdapter(Context context, ArrayList<TextSwitch> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.magic_item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TextSwitch item = items.get(position);
        holder.name.setText(item.text);
        // INVISIBLE keeps the mark's space, so rows keep the same width whether marked or not.
        holder.mark.setVisibility(item.flag ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time instead of captured at bind time, because
                    // items can move without this holder being rebound.
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                    // The whole list is redrawn, since one tap can change the flags of both the
                    // newly and the previously marked items. Without a listener, nothing is
                    // redrawn.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View mark;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.magic_filter_name);
            mark = itemView.findViewById(R.id.magic_filter_mark);
        }
    }
}
