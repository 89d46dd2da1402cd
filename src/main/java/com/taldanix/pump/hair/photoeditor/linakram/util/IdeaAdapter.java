/*
 * Builds one tile per IdeaItem, with its name as text and its logo string loaded by Glide into the
 * tile's image. Taps report the tile's current adapter position to the listener, which maps it
 * back to the list.
 */
package com.taldanix.pump.hair.photoeditor.linakram.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldanix.pump.hair.photoeditor.linakram.Idea.IdeaItem;
import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.util.ArrayList;

/**
 * The home screen's more-apps strip: one tile per item with its logo and name.
 */
public class IdeaAdapter extends RecyclerView.Adapter<IdeaAdapter.ViewHolder> {

    public interface OnIdeaClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final ArrayList<IdeaItem> items;
    /**
     * setOnItemClickListener must be called before any tile can be tapped, since the click handler
     * calls the listener directly.
     */
    private OnIdeaClickListener listener;

    public IdeaAdapter(Activity activity, ArrayList<IdeaItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnIdeaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.home_item_idea, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IdeaItem item = items.get(position);
        holder.name.setText(item.getName());
        // Glide is tied to the activity, so loads stop with its lifecycle. A recycled tile gets
        // its new logo loaded into the same ImageView.
        Glide.with(activity).load(item.getLogo()).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the tile's position at tap time, which can differ from
                // the position it was bound with.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.home_idea_logo);
            name = itemView.findViewById(R.id.home_idea_name);
        }
    }
}
