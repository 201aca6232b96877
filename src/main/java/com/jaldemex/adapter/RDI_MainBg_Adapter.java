/*
 * Shows background drawables as tappable square thumbnails and marks one as selected. pos holds
 * the selected index, starting at 0, and binding shows the bg_pressed overlay only on that item. A
 * tap stores its position, rebinds the list and passes the index to setBG on the hosting context,
 * which must be an RDI_Edit.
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

public class RDI_MainBg_Adapter extends RecyclerView.Adapter<RDI_MainBg_Adapter.MyViewHolder> {

   Context context;
   int[] list;
   int screenwidth, screenheight,pos=0;
   DisplayMetrics metrics;

   public RDI_MainBg_Adapter(Context context, int[] list) {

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
         holder.img1.setImageResource(R.drawable.bg_pressed);
      } else {
         // Clearing with resource 0 removes an overlay left on a recycled holder.
         holder.img1.setImageResource(0);
      }
      // This only asks the runtime to collect garbage; it is made on every bind, before the next
      // drawable is loaded.
      System.gc();
      holder.img.setImageResource(list[position]);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            pos = position;
            // Rebinding all items moves the overlay off the previously selected one.
            notifyDataSetChanged();
            holder.img1.setImageResource(R.drawable.bg_pressed);
            ((RDI_Edit) context).setBG(position);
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
         // Width and height scale separately from 1080x1920, so the 142x142 frame is square only
         // at that ratio: a 1080x2340 screen gives 142x173.
         params.width = screenwidth * 142/1080;
         params.height = screenheight * 142/1920;
         relative.setLayoutParams(params);


         RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img.getLayoutParams();
         params1.addRule(RelativeLayout.CENTER_IN_PARENT);
         // The image is 133x134 at reference size, a few pixels inside the centred overlay.
         params1.width = screenwidth * 133/1080;
         params1.height = screenheight * 134/1920;
         img.setLayoutParams(params1);


         RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
         params2.addRule(RelativeLayout.CENTER_IN_PARENT);
         params2.width = screenwidth * 142/1080;
         params2.height = screenheight * 142/1920;
         img1.setLayoutParams(params2);
      }
   }
}
