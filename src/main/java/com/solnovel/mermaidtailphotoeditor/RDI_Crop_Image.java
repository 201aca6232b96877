/*
 * Cropping screen that takes the bitmap held in RDI_MainActivity.imageBMP, scales it to fit the
 * crop view, and lets the user rotate it or pick a fixed or free aspect ratio. A delayed resize
 * runnable fills the static field crop, which the rotate handlers then replace in place. Tapping
 * done stores the cropped region in the static cropBitmap and opens RDI_FreeHand_Popup. Both done
 * and system back show the interstitial first when it has loaded, and navigate from its close
 * callback. All view sizes are scaled from a 1080x1920 reference screen.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

public class RDI_Crop_Image extends AppCompatActivity {

    ImageView img_back, img_done, btn_ratio, btn_free, btn_rotate_left, btn_rotate_right;
    RelativeLayout relative_ratio;
    LinearLayout layout_free;
    CropImageView crop_img;
    /**
     * Static, so it outlives this activity after finish(); holds the last region returned by the
     * cropper on done.
     */
    public static Bitmap cropBitmap;
    /**
     * Working bitmap shown in the crop view; each rotate replaces it with a rotated copy, so
     * rotations add up.
     */
    public static Bitmap crop;
    ProgressDialog pd;
    Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_10;
    Handler h;
    /**
     * Screen size in pixels, used to scale every hard-coded size below from the 1080x1920
     * reference.
     */
    int screenHeight, screenWidth;
    DisplayMetrics metrics;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_crop_image);
        // Started first so the ad has time to load; later handlers check isLoaded() and skip the
        // ad if it is not ready.
        loadInterstitial();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        layout_free = findViewById(R.id.layout_free);
        relative_ratio = findViewById(R.id.layout_ratio);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        crop_img = findViewById(R.id.crop_image);

        btn_ratio = findViewById(R.id.img_ratio);
        btn_free = findViewById(R.id.img_free);
        btn_rotate_left = findViewById(R.id.btn_rotate_left);
        btn_rotate_right = findViewById(R.id.btn_rotate_right);
        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);
        btn_3 = findViewById(R.id.btn_3);
        btn_4 = findViewById(R.id.btn_4);
        btn_5 = findViewById(R.id.btn_5);
        btn_6 = findViewById(R.id.btn_6);
        btn_7 = findViewById(R.id.btn_7);
        btn_8 = findViewById(R.id.btn_8);
        btn_9 = findViewById(R.id.btn_9);
        btn_10 = findViewById(R.id.btn_10);

        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        // Not cancelable, so the user cannot touch the screen until the resize runnable dismisses
        // it.
        pd.show();

        h = new Handler();
        // The resize is posted 500 ms later instead of run here because crop_img has no measured
        // size until layout has run. With a width or height of 0, bitmapResize would ask
        // createScaledBitmap for a zero-sized bitmap. The dialog blocks input until then.
        h.postDelayed(new resize(), 500);

        // Example on a 720x1280 screen: the ratio bar gets width 720 (the 1080/1080 factor keeps
        // the full width) and height 1280*126/1920 = 84.
        RelativeLayout.LayoutParams tempparam = (RelativeLayout.LayoutParams) relative_ratio.getLayoutParams();
        tempparam.width = ((screenWidth * 1080) / 1080);
        tempparam.height = ((screenHeight * 126) / 1920);
        tempparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_ratio.setLayoutParams(tempparam);

        // One LayoutParams object is assigned to both views, so any later change to it affects
        // both; the same holds for the ratio, rotate and free/ratio groups below.
        LinearLayout.LayoutParams btn_param = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        btn_param.width = ((screenWidth * 75) / 1080);
        btn_param.height = ((screenHeight * 75) / 1920);
        img_done.setLayoutParams(btn_param);
        img_back.setLayoutParams(btn_param);

        // On a 720-pixel-wide screen each ratio button is 720*164/1080 = 109 pixels wide after
        // integer division.
        LinearLayout.LayoutParams btn_param_ratio = (LinearLayout.LayoutParams) btn_1.getLayoutParams();
        btn_param_ratio.width = ((screenWidth * 164) / 1080);
        btn_param_ratio.height = ((screenHeight * 80) / 1920);
        btn_1.setLayoutParams(btn_param_ratio);
        btn_2.setLayoutParams(btn_param_ratio);
        btn_3.setLayoutParams(btn_param_ratio);
        btn_4.setLayoutParams(btn_param_ratio);
        btn_5.setLayoutParams(btn_param_ratio);
        btn_6.setLayoutParams(btn_param_ratio);
        btn_7.setLayoutParams(btn_param_ratio);
        btn_8.setLayoutParams(btn_param_ratio);
        btn_9.setLayoutParams(btn_param_ratio);
        btn_10.setLayoutParams(btn_param_ratio);

        LinearLayout.LayoutParams btn_param_rotate = (LinearLayout.LayoutParams) btn_rotate_right.getLayoutParams();
        btn_param_rotate.width = ((screenWidth * 240) / 1080);
        btn_param_rotate.height = ((screenHeight * 150) / 1920);
        btn_rotate_right.setLayoutParams(btn_param_rotate);
        btn_rotate_left.setLayoutParams(btn_param_rotate);

        LinearLayout.LayoutParams btn_param_ratio_free = (LinearLayout.LayoutParams) btn_free.getLayoutParams();
        btn_param_ratio_free.width = ((screenWidth * 228) / 1080);
        btn_param_ratio_free.height = ((screenHeight * 102) / 1920);
        btn_free.setLayoutParams(btn_param_ratio_free);
        btn_ratio.setLayoutParams(btn_param_ratio_free);


        // Unlike system back, this button returns to the main screen without trying to show the
        // ad.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(RDI_Crop_Image.this, RDI_MainActivity.class);
                startActivity(it);
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the cropper returns null, nothing happens and the user stays on this screen.
                cropBitmap = crop_img.getCroppedImage();
                if (cropBitmap != null) {
                    // When the ad is ready, navigation waits for onAdClosed; otherwise it happens
                    // at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent it = new Intent(RDI_Crop_Image.this, RDI_FreeHand_Popup.class);
                                startActivity(it);
                                finish();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        Intent it = new Intent(RDI_Crop_Image.this, RDI_FreeHand_Popup.class);
                        startActivity(it);
                        finish();
                    }
                }
            }
        });

        // Only swaps which panel is visible; the ratio buttons are what apply a ratio.
        btn_ratio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_free.setVisibility(View.GONE);
                relative_ratio.setVisibility(View.VISIBLE);
            }
        });

        btn_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free mode turns off the fixed ratio so the crop frame can be dragged to any
                // shape.
                crop_img.setFixedAspectRatio(false);
                layout_free.setVisibility(View.VISIBLE);
                relative_ratio.setVisibility(View.GONE);
            }
        });

        btn_rotate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);
                // Needs crop to have been set by the resize runnable first. A copy at the same
                // size is made, and the rotated bitmap is then built from that copy.
                Bitmap bmp = Bitmap.createScaledBitmap(crop, crop.getWidth(), crop.getHeight(), true);

                // The result has width and height swapped (600x400 becomes 400x600), while the
                // crop view keeps the size that resize gave it.
                crop = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                crop_img.setImageBitmap(crop);
            }
        });

        btn_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // On a fresh identity matrix, preRotate and postRotate give the same result; only
                // the sign of the angle sets the direction.
                matrix.preRotate(90);
                Bitmap bmp = Bitmap.createScaledBitmap(crop, crop.getWidth(), crop.getHeight(), true);
                crop = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                crop_img.setImageBitmap(crop);
            }
        });

        // Each button fixes the crop frame to one width:height pair; 2:3/3:2-style pairs come in
        // portrait and landscape versions.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(1, 1);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(2, 3);
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(3, 4);
            }
        });
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(4, 3);
            }
        });
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(4, 6);
            }
        });
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(6, 4);
            }
        });
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(7, 8);
            }
        });
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(8, 7);
            }
        });
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(9, 16);
            }
        });
        btn_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_img.setAspectRatio(16, 9);
            }
        });
    }

    /**
     * Same ad-then-navigate pattern as done, but the destination is the main screen.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent it = new Intent(RDI_Crop_Image.this, RDI_MainActivity.class);
                    startActivity(it);
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(RDI_Crop_Image.this, RDI_MainActivity.class));
            finish();
        }
    }

    /**
     * Inner (non-static) class so it can read the activity's views, dialog and bitmapResize.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            // Reads the source image from RDI_MainActivity's static field; it is not copied.
            crop = RDI_MainActivity.imageBMP;

            crop = bitmapResize(crop);
            // The dialog is dismissed before the view is resized. A failure in bitmapResize would
            // leave the dialog showing.
            pd.dismiss();
            // The view is sized exactly to the scaled bitmap, so the crop frame covers only the
            // image and no empty margins.
            RelativeLayout.LayoutParams tempparam = (RelativeLayout.LayoutParams) crop_img.getLayoutParams();
            tempparam.width = crop.getWidth();
            tempparam.height = crop.getHeight();
            tempparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tempparam.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop_img.setLayoutParams(tempparam);
            crop_img.setImageBitmap(crop);
        }
    }

    // Scales the bitmap to fit inside the crop view while keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap bmp) {
        // Example: view 1000x800, bitmap 2000x1000 gives tempH = 1000*1000/2000 = 500 ≤ 800, so
        // the result is 1000x500. A bitmap of 1000x900 gives tempH = 900 > 800, so cw =
        // 1000*800/900 = 888 and the result is 888x800.
        int cw = crop_img.getWidth();
        int ch = crop_img.getHeight();

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Landscape or square images first try to fill the view's width; portrait images first try
        // to fill its height. If the other side then overflows, that side is clamped and the first
        // one shrinks in proportion.
        if (w >= h) {
            int tempH = (h * cw) / w;
            if (tempH > ch) {
                cw = (cw * ch) / tempH;
            } else {
                ch = tempH;
            }
        } else {
            // Example: view 1000x800, bitmap 1000x2000 gives tempW = 1000*800/2000 = 400 ≤ 1000,
            // so the result is 400x800. Integer division truncates each side.
            int tempW = (w * ch) / h;
            if (tempW > cw) {
                ch = (ch * cw) / tempW;
            } else {
                cw = tempW;
            }
        }

        return Bitmap.createScaledBitmap(bmp, cw, ch, true);
    }

    /**
     * The ad unit id comes from string resources, and the request is built through ConsentSDK
     * rather than a plain AdRequest.Builder.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));

        AdRequest request = ConsentSDK.getAdRequest(RDI_Crop_Image.this);
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(request);


    }
}
