/*
 * Shows filter thumbnails and labels as RecyclerView cards and highlights the most recently tapped
 * one. The constructor caches the screen size, and each view holder uses it to scale its card,
 * thumbnail and label against a 1080x1920 reference. Tapping a card stores its position in pos,
 * asks the hosting EditImageActivity to apply that filter, and rebinds every row so only the new
 * selection keeps the highlight.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.MyViewHolder> {
    int[] thumblist;
    Context context;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    String[] name;
    /**
     * Starts at 0, so the first card is highlighted before any tap.
     */
    int pos = 0;

    public FiltersAdapter(Context context, int[] thumblist, String[] name) {
        this.thumblist = thumblist;
        this.context = context;
        this.name = name;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_filter, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are recycled, so unselected rows must have their background cleared, or a reused
        // view would keep an old highlight.
        if (pos == position)
            holder.main.setBackgroundResource(R.drawable.presed);
        else
            holder.main.setBackgroundResource(0);
        holder.tv_name.setText(name[position]);
        holder.img_thumb.setImageResource(thumblist[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound; notifyDataSetChanged rebinds
                // every row, which refreshes these captured positions and backgrounds.
                pos = position;
                holder.main.setBackgroundResource(R.drawable.presed);
                ((EditImageActivity) context).setFilter(position);
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from thumblist alone, so name must be at least as long.
        return thumblist.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView img_thumb, img_thumb1;
        RelativeLayout main;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            img_thumb = itemView.findViewById(R.id.img_thumb);
            img_thumb1 = itemView.findViewById(R.id.img_thumb1);
            main = itemView.findViewById(R.id.main);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.getLayoutParams();
            // Integer math truncates: on a 720x1280 screen the card is 720*160/1080 = 106 px wide
            // and 1280*180/1920 = 120 px tall.
            params.width = screenwidth * 160 / 1080;
            params.height = screenheight * 180 / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            main.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) img_thumb.getLayoutParams();
            params.width = screenwidth * 150 / 1080;
            params.height = screenheight * 150 / 1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_thumb.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
            params.width = screenwidth * 150 / 1080;
            params.height = screenheight * 50 / 1920;

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_name.setLayoutParams(params);


        }
    }
}
