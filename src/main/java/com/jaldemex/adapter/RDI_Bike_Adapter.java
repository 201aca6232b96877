/*
 * Shows drawable resources as tappable thumbnails sized from the screen, and marks one as
 * selected. pos holds the selected index, and binding shows the pressed overlay only on that item.
 * A tap stores its position, rebinds the list so the old overlay clears, and passes the index to
 * setBike on the hosting context, which must be an RDI_Edit.
 */
package com.jaldemex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnovel.mermaidtailphotoeditor.R;
import com.solnovel.mermaidtailphotoeditor.RDI_Edit;

public class RDI_Bike_Adapter extends RecyclerView.Adapter<RDI_Bike_Adapter.MyViewHolder> {

   Context context;
   int[] list;
   /**
    * pos starts at 0, so the first item shows as selected before any tap.
    */
   int screenwidth, screenheight,pos=0;
   DisplayMetrics metrics;

   public RDI_Bike_Adapter(Context context, int[] list) {

      this.context = context;
      this.list = list;
      metrics = context.getResources().getDisplayMetrics();
      screenheight = metrics.heightPixels;
      screenwidth = metrics.widthPixels;

   }

   @Override
   public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rdi_card_bike, parent, false);

      return new MyViewHolder(itemView);
   }

   @Override
   public void onBindViewHolder(MyViewHolder holder, final int position) {

      if (pos == position) {
         holder.img1.setImageResource(R.drawable.bike_presed);
      } else {
         // Resource 0 clears the overlay, which is needed because a recycled holder may still show
         // it from another position.
         holder.img1.setImageResource(0);
      }
      holder.img.setImageResource(list[position]);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            pos = position;
            notifyDataSetChanged();
            holder.img1.setImageResource(R.drawable.bike_presed);
            ((RDI_Edit) context).setBike(position);
         }
      });
   }

   @Override
   public int getItemCount() {
      return list.length;
   }

   public class MyViewHolder extends RecyclerView.ViewHolder {

      ImageView img, img1;
      RelativeLayout relative;

      public MyViewHolder(View view) {
         super(view);

         img = view.findViewById(R.id.img);
         img1 = view.findViewById(R.id.img1);
         relative = view.findViewById(R.id.relative);

         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getLayoutParams();
         params.addRule(RelativeLayout.CENTER_IN_PARENT);
         // Sizes scale from a 1080x1920 reference: a 720-pixel-wide screen gives 720*204/1080 =
         // 136 pixels. Multiplying before dividing keeps integer precision.
         params.width = screenwidth * 204/1080;
         params.height = screenheight * 163/1920;
         relative.setLayoutParams(params);


         RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img.getLayoutParams();
         params1.addRule(RelativeLayout.CENTER_IN_PARENT);
         // At reference size the image is 8 pixels smaller than the 204x163 frame and overlay,
         // which leaves a 4-pixel centred border.
         params1.width = screenwidth * 196/1080;
         params1.height = screenheight * 155/1920;
         img.setLayoutParams(params1);


         RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
         params2.addRule(RelativeLayout.CENTER_IN_PARENT);
         params2.width = screenwidth * 204/1080;
         params2.height = screenheight * 163/1920;
         img1.setLayoutParams(params2);
      }
   }
}
