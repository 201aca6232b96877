/*
 * Lets the user trace a freehand outline over the bitmap from RDI_Crop_Image.cropBitmap and cuts
 * that shape out. Half a second after creation the bitmap is scaled to fit relative_main, and an
 * RDI_CropView is added over it; the points traced there are read from RDI_CropView.points. Done
 * masks the bitmap with the traced path, feathers the edge, stores the result in
 * RDI_Utill.finalBmp and opens RDI_Edit, while reset rebuilds the crop view. An interstitial ad
 * loads at start; when it is ready it is shown first and the action moves into its close callback.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jaldemex.Free_Hand_Crop.RDI_CropView;

public class RDI_Free_hand extends AppCompatActivity {

    RelativeLayout relative_main;
    ProgressDialog progressDialog;
    int screenwidth, screenheight;
    Handler handler;
    ImageView img_back, img_done, img_reset;

    DisplayMetrics metrics;
    RDI_CropView cropView;
    /**
     * Working bitmap; resize replaces it with a scaled copy, and the crop steps read it.
     */
    public static Bitmap cropBmp;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_free_hand);

        // Loaded first so the ad has time to arrive before done or reset is pressed.
        loadInterstitial();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        img_reset = findViewById(R.id.img_reset);

        relative_main = findViewById(R.id.relative_main);

        cropBmp = RDI_Crop_Image.cropBitmap;

        // Stays up until resize dismisses it, which blocks input while the layout is measured.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Both icons share one params object scaled from 1080 x 1920, so on a 1080 x 1920 screen
        // they are 75 x 75 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams.width = screenwidth * 75 / 1080;
        layoutParams.height = screenheight * 75 / 1920;

        img_done.setLayoutParams(layoutParams);
        img_back.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) img_reset.getLayoutParams();
        // The reset button is 508/1080 of the screen wide and 106/1920 high, centred in its
        // parent.
        layoutParams1.width = screenwidth * 508 / 1080;
        layoutParams1.height = screenheight * 106 / 1920;
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        img_reset.setLayoutParams(layoutParams1);


        handler = new Handler();
        // The 500 ms delay lets relative_main be measured before bitmapResize reads its width and
        // height.
        handler.postDelayed(new resize(), 500);

        img_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same rebuild runs either way: after the ad closes if it is loaded, otherwise
                // at once. It removes the old crop view, sizes relative_main to cropBmp, adds
                // CENTER_IN_PARENT (which resize does not) and adds a new RDI_CropView.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            relative_main.removeAllViews();

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
                            layoutParams.width = cropBmp.getWidth();
                            layoutParams.height = cropBmp.getHeight();
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


                            relative_main.setLayoutParams(layoutParams);

                            cropView = new RDI_CropView(RDI_Free_hand.this);
                            relative_main.addView(cropView);
                        }
                    });
                    interstitialAd.show();
                } else {
                    relative_main.removeAllViews();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
                    layoutParams.width = cropBmp.getWidth();
                    layoutParams.height = cropBmp.getHeight();
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


                    relative_main.setLayoutParams(layoutParams);

                    cropView = new RDI_CropView(RDI_Free_hand.this);
                    relative_main.addView(cropView);
                }


            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut is built before any ad shows, so RDI_Utill.finalBmp is ready on both
                // paths that start RDI_Edit.
                get_FreeCrop();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(RDI_Free_hand.this, RDI_Edit.class);
                            startActivity(intent);
                        }
                    });
                    interstitialAd.show();
                } else {

                    Intent intent = new Intent(RDI_Free_hand.this, RDI_Edit.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Runs on the main thread through handler. It replaces cropBmp with a scaled copy and
     * dismisses the dialog. It then sizes relative_main to exactly that copy, below the toolbar
     * and above the bottom bar, before adding the crop view.
     */
    public class resize implements Runnable {

        @Override
        public void run() {

            cropBmp = bitmapResize(cropBmp);
            progressDialog.dismiss();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();

            layoutParams.width = cropBmp.getWidth();
            layoutParams.height = cropBmp.getHeight();

            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            relative_main.setLayoutParams(layoutParams);

            cropView = new RDI_CropView(RDI_Free_hand.this);
            relative_main.addView(cropView);
        }
    }

    /**
     * Scales to fit relative_main with the aspect ratio kept, in integer math. Landscape or square
     * images fit the width first: 2000 x 1500 into 1000 x 1200 gives 1000 x 750. Into 1000 x 600,
     * 750 is over 600, so the width becomes 1000*600/750 = 800 and the result is 800 x 600.
     * Portrait images fit the height first: 1500 x 3000 into 1000 x 1200 gives 600 x 1200.
     */
    public Bitmap bitmapResize(Bitmap bitmap) {
        int maxWidth = relative_main.getWidth();
        int maxHeight = relative_main.getHeight();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        if (imageWidth >= imageHeight) {
            int newHeight = (imageHeight * maxWidth) / imageWidth;

            if (newHeight > maxHeight) {
                maxWidth = (maxWidth * maxHeight) / newHeight;
                newHeight = maxHeight;
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true);
            return bitmap;
        } else {
            int newWidth = (imageWidth * maxHeight) / imageHeight;
            if (newWidth > maxWidth) {
                maxHeight = (maxHeight * maxWidth) / newWidth;
                newWidth = maxWidth;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, maxHeight, true);
            return bitmap;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; starting RDI_FreeHand_Popup afterwards means
        // leaving this screen opens that popup.
        super.onBackPressed();
        Intent intent = new Intent(this, RDI_FreeHand_Popup.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a screen-sized bitmap, fills the traced path with the paint's default opaque black,
     * then draws cropBmp at 0,0 through a Porter-Duff mode so that the filled path acts as a mask.
     */
    public void get_FreeCrop() {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception ex) {
        }
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, cropBmp.getConfig());
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path path = new Path();


        // The path starts at the first traced point, so no corner of the screen joins the outline.
        for (int i = 0; i < RDI_CropView.points.size(); i++) {
            if (i == 0) {
                path.moveTo(RDI_CropView.points.get(i).x, RDI_CropView.points.get(i).y);
            } else {
                path.lineTo(RDI_CropView.points.get(i).x, RDI_CropView.points.get(i).y);
            }
        }
        // The default paint style fills, and filling closes the contour, so the edge from the last
        // point back to the first also bounds the mask.
        canvas.drawPath(path, paint);


        // With points, SRC_IN keeps cropBmp only inside the filled path. With none, the path is
        // empty, so SRC_OUT over the empty canvas keeps all of cropBmp. Either way applyMask then
        // redoes the mask with a soft edge.
        if (RDI_CropView.points.size() > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cropBmp, 0, 0, paint);
            RDI_Utill.finalBmp = bmp;
            applyMask(true);
        } else {

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawBitmap(cropBmp, 0, 0, paint);
            RDI_Utill.finalBmp = bmp;
            applyMask(false);
        }

    }


    /**
     * Draws the same path with a 50 px normal blur mask so its edge fades. RDI_Utill.finalBmp is
     * then drawn through it with SRC_IN, keeping the inside, or SRC_OUT, keeping the outside, and
     * the new screen-sized bitmap replaces RDI_Utill.finalBmp.
     */
    public void applyMask(boolean isInsideCut) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, RDI_Utill.finalBmp.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();

        for (int i = 0; i < RDI_CropView.points.size(); i++) {
            if (i == 0) {
                path.moveTo(RDI_CropView.points.get(i).x, RDI_CropView.points.get(i).y);
            } else {
                path.lineTo(RDI_CropView.points.get(i).x, RDI_CropView.points.get(i).y);
            }
        }
        System.out.println("points" + (RDI_CropView.points.size()));
        canvas.drawPath(path, paint);
        if (isInsideCut) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        canvas.drawBitmap(RDI_Utill.finalBmp, 0, 0, paint);

        RDI_Utill.finalBmp = bmp;
    }

    /**
     * Takes the unit id from a string resource and builds the request through
     * ConsentSDK.getAdRequest.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(RDI_Free_hand.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(RDI_Free_hand.this));
    }

}
