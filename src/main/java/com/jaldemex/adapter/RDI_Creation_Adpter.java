/*
 * Lists saved image file paths as thumbnails and opens the tapped one in RDI_Creation_View. Glide
 * loads each path without disk caching. A tap passes the position, as a string, and the path as
 * extras, starts the viewer and finishes the hosting activity, so the context must be an
 * RDI_MyCreationActivity.
 */
package com.jaldemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnovel.mermaidtailphotoeditor.R;
import com.solnovel.mermaidtailphotoeditor.RDI_Creation_View;
import com.solnovel.mermaidtailphotoeditor.RDI_MyCreationActivity;

import java.util.ArrayList;

public class RDI_Creation_Adpter extends RecyclerView.Adapter<RDI_Creation_Adpter.MyViewHolder> {

    Context context;
    ArrayList<String> arr_lst1 = new ArrayList<>();
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    public RDI_Creation_Adpter(Context context, ArrayList<String> arrayList) {

        // The caller's list is stored by reference and replaces the empty initial list, so later
        // changes to it show after a notify call.
        this.arr_lst1 = arrayList;
        this.context = context;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rdi_single_album_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Disk caching is off, so a file rewritten at the same path is decoded again rather than
        // served from Glide's disk cache.
        Glide.with(context)
                .load(arr_lst1.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.galleryImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("path3", "" + arr_lst1.get(position));
                Intent i = new Intent(context, RDI_Creation_View.class);
                // The position is sent as a string, so the receiver must read it with
                // getStringExtra.
                i.putExtra("position", String.valueOf(position));
                i.putExtra("path", arr_lst1.get(position));
                context.startActivity(i);
                ((RDI_MyCreationActivity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr_lst1.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout_main;
        ImageView galleryImage, img;

        public MyViewHolder(View view) {
            super(view);

            galleryImage = view.findViewById(R.id.galleryImage);
            img = view.findViewById(R.id.img);
            layout_main = view.findViewById(R.id.main);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) galleryImage.getLayoutParams();
            // Scaled from 500x464 at a 1080x1920 reference: a 1440x2560 screen gives 666x618.
            params.width = screenwidth * 500/1080;
            params.height = screenheight * 464/1920;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            galleryImage.setLayoutParams(params);
            // Both images get the same params object, so they share one size and rule.
            img.setLayoutParams(params);

            // This cast requires layout_main's parent to be a LinearLayout.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layout_main.getLayoutParams();
            params1.width = screenwidth * 500/1080;
            params1.height = screenheight * 464/1920;
            params1.gravity = Gravity.CENTER;
            layout_main.setLayoutParams(params1);
        }
    }
}
