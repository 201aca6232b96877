/*
 * Pages through image files, one inflated card per path. instantiateItem inflates the card, adds
 * it to the container and returns the view itself as the page key, which isViewFromObject matches
 * by identity and destroyItem removes. Glide loads each path as a bitmap fitted to the view,
 * skipping both disk and memory caches. The caption tells whether the page is first, last or in
 * between.
 */
package com.jaldemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnovel.mermaidtailphotoeditor.R;

import java.util.ArrayList;

public class RDI_Pager_Image_Adapter extends PagerAdapter {

    Context context;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    ArrayList<String> filepath = new ArrayList<>();
    LayoutInflater layoutInflater;
    public RDI_Pager_Image_Adapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.filepath = arrayList;
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filepath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = layoutInflater.inflate(R.layout.rdi_card_pager, container, false);

        ImageView img = itemView.findViewById(R.id.img);
        RelativeLayout main = itemView.findViewById(R.id.main);
        TextView tv_swipe = itemView.findViewById(R.id.tv_swipe);
        container.addView(itemView);

        Glide.with(context).load(filepath.get(position)).asBitmap().placeholder(R.mipmap.ic_launcher).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img);

        // With a single path, position 0 is both first and last; this check comes first, so swipe1
        // is shown.
        if (position == 0) {
            tv_swipe.setText(context.getResources().getString(R.string.swipe1));
        } else if (position == filepath.size() - 1) {
            tv_swipe.setText(context.getResources().getString(R.string.swipe2));
        } else {
            tv_swipe.setText(context.getResources().getString(R.string.swipe));
        }

        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch on the image without acting on it.
                return true;
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Scales b to fit a square of screenwidth per side, keeping its aspect ratio and enlarging
     * small bitmaps too. On a 1080-wide screen, 2000x1000 becomes 1080x540, and 100x50 also
     * becomes 1080x540.
     */
    public Bitmap bitmapResize(Bitmap b) {
        int MAX_WIDTH = screenwidth;
        // Height is capped by screenwidth too, which is what makes the target box square.
        int MAX_HEIGHT = screenwidth;

        int originalWidth = b.getWidth();
        int originalHeight = b.getHeight();
        int resizedWidth = MAX_WIDTH;
        int resizedHeight = MAX_HEIGHT;

        if (originalWidth >= originalHeight) {
            resizedHeight = (originalHeight * resizedWidth) / originalWidth;

            if (resizedHeight > MAX_HEIGHT) {
                resizedWidth = (resizedWidth * MAX_HEIGHT) / resizedHeight;
                resizedHeight = MAX_HEIGHT;
            }
        } else {
            // Portrait case: 1000x2000 on a 1080-wide screen gives width 1000*1080/2000 = 540, so
            // the result is 540x1080.
            resizedWidth = (originalWidth * resizedHeight) / originalHeight;

            if (resizedWidth > MAX_WIDTH) {
                resizedHeight = (resizedHeight * MAX_WIDTH) / resizedWidth;
                resizedWidth = MAX_WIDTH;
            }
        }

        // create bitmap with new values

        Bitmap result = Bitmap.createScaledBitmap(b, resizedWidth,
                resizedHeight, true);
        return result;
    }
}
