package com.taldanix.pump.hair.photoeditor.linakram.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldanix.pump.hair.photoeditor.linakram.R;
import com.taldanix.pump.hair.photoeditor.linakram.textstate.LabelState;

import java.util.ArrayList;

/**
 * Sticker thumbnails, each an image URI shown through the image loader; a tap reports its position.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * The URI list is held as given, and getItemCount follows its size.
     */
    private final ArrayList<String> paths;
    private final ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    /** Asset stickers: each label is a path inside the assets. */
    public StickerAdapter(Context context, ArrayList<LabelState> items) {
        this(context, assetUris(items), ImageLoader.getInstance());
    }

    /** Image URIs the loader understands (assets://, file://, http://). */
    public StickerAdapter(Context context, ArrayList<String> paths, ImageLoader imageLoader) {
        this.context = context;
        this.paths = paths;
        this.imageLoader = imageLoader;
    }

    private static ArrayList<String> assetUris(ArrayList<LabelState> items) {
        ArrayList<String> uris = new ArrayList<String>();
        for (LabelState item : items) {
            // One URI is added per label, in the same order, with no filtering, so duplicate
            // labels produce duplicate tiles.
            uris.add("assets://" + item.label);
        }
        return uris;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.edit_item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The URI is passed unchanged, so a malformed label only shows up when the loader fails to
        // load it.
        imageLoader.displayImage(paths.get(position), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time. Without a listener, taps do nothing.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.edit_item_image);
        }
    }
}
