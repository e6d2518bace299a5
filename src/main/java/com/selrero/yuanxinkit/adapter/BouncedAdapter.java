/*
 * Feeds the share popup's RecyclerView from a list of ShareMessage items. Each cell shows the
 * drawable named by the item's ImageSource above its Name, and clicks and long clicks go to the
 * one listener set through setOnItemClickListener, with the item's current adapter position.
 */
package com.selrero.yuanxinkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrero.yuanxinkit.R;
import com.selrero.yuanxinkit.bean.ShareMessage;

import java.util.List;

/**
 * The share popup's items: each shows the drawable named by ImageSource above its Name.
 */
public class BouncedAdapter extends RecyclerView.Adapter<BouncedAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context mContext;
    private final List<ShareMessage> mItems;
    private OnItemClickListener mOnItemClickListener;

    public BouncedAdapter(Context context, List<ShareMessage> items) {
        mContext = context;
        // The list is held, not copied; getItemCount reads its current size.
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        ShareMessage item = mItems.get(position);
        // Looks the drawable up by name at bind time; getIdentifier returns 0 when no drawable has
        // that name.
        int image = mContext.getResources().getIdentifier(String.valueOf(item.getImageSource()), "drawable", mContext.getPackageName());
        holder.image.setImageResource(image);
        holder.name.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reads the position at click time, so it stays right after items move; it can
                    // be -1 while a layout change is pending.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.id_item_image);
            name = (TextView) itemView.findViewById(R.id.id_item_name);
        }
    }
}
