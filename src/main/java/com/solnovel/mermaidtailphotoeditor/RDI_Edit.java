/*
 * Builds the photo composition screen around the shared bitmap RDI_Utill.finalBmp, which is shown
 * in img_main inside a square container whose background comes from bg_arr, with a second image
 * from bike_arr drawn in img_bg. Two radio rows choose which of these two images gets the
 * multi-touch listener, so only one moves at a time. Flip and the erase screen both work on
 * RDI_Utill.finalBmp, and img_main is reloaded from it afterwards. Done snapshots the container
 * into a JPEG, opens EditImageActivity on it, and handleEditorImage then hands the chosen file to
 * RDI_ShareImageActivity.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldemex.adapter.RDI_Bike_Adapter;
import com.jaldemex.adapter.RDI_MainBg_Adapter;
import com.jaldemex.multitouch.RDI_Devsoft_MultiTouchListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RDI_Edit extends AppCompatActivity {
    RDI_MainBg_Adapter adapter;
    RDI_Bike_Adapter bikeadapter;
    /**
     * Static, so they are shared by every instance of this activity and are reassigned on each
     * onCreate.
     */
    static ImageView img_main, img_bg;
    RelativeLayout relative_main,relative_recyclerview;
    /**
     * Request code for the editor; onActivityResult uses it to route the result to
     * handleEditorImage.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 2222;
    int screenheight, screenwidth;
    RecyclerView rcv_bike, rcv_bg;
    DisplayMetrics metrics;
    static  View view;
    ImageView btn_bike, btn_bg, btn_flip, img_photo, img_bike, img_back, img_done, btn_eraser;
    /**
     * Request code for RDI_EraseActivity; an OK result with this code redraws img_main from
     * RDI_Utill.finalBmp.
     */
    public static final int ERASER = 8888;
    LinearLayout layout_bike, layout_photo;
    /**
     * Full-size overlay images, 24 entries in the same order as bike_thumb, so a position in one
     * array refers to the same picture in the other.
     */
    int[] bike_arr = {R.drawable.bike_00, R.drawable.bike_01, R.drawable.bike_02,
            R.drawable.bike_03, R.drawable.bike_04, R.drawable.bike_05, R.drawable.bike_06,
            R.drawable.bike_07, R.drawable.bike_08, R.drawable.bike_09, R.drawable.bike_10,
            R.drawable.bike_11, R.drawable.bike_12,R.drawable.bike_13, R.drawable.bike_14,
            R.drawable.bike_15, R.drawable.bike_16, R.drawable.bike_17,R.drawable.bike_19,
            R.drawable.bike_20, R.drawable.bike_21, R.drawable.bike_22, R.drawable.bike_23,
            R.drawable.bike_24
    };
    /**
     * Thumbnails handed to RDI_Bike_Adapter; length and order must stay in step with bike_arr,
     * because setBike indexes bike_arr by position.
     */
    int[] bike_thumb = {R.drawable.bt_00, R.drawable.bt_01, R.drawable.bt_02, R.drawable.bt_03,
            R.drawable.bt_04, R.drawable.bt_05, R.drawable.bt_06, R.drawable.bt_07, R.drawable.bt_08,
            R.drawable.bt_09, R.drawable.bt_10, R.drawable.bt_11, R.drawable.bt_12,R.drawable.bt_13,
            R.drawable.bt_14, R.drawable.bt_15, R.drawable.bt_16, R.drawable.bt_17,R.drawable.bt_19,
            R.drawable.bt_20, R.drawable.bt_21, R.drawable.bt_22, R.drawable.bt_23,R.drawable.bt_24
    };

    /**
     * Full-size backgrounds, 20 entries parallel to bg_thumb; index 0 is the default applied in
     * onCreate.
     */
    int[] bg_arr = {R.drawable.bg_00,
            R.drawable.bg_01, R.drawable.bg_02, R.drawable.bg_03, R.drawable.bg_04, R.drawable.bg_05,
            R.drawable.bg_06, R.drawable.bg_07, R.drawable.bg_08, R.drawable.bg_09, R.drawable.bg_10,
            R.drawable.bg_11, R.drawable.bg_12,R.drawable.bg_13, R.drawable.bg_14,
            R.drawable.bg_15, R.drawable.bg_16, R.drawable.bg_17,R.drawable.bg_18, R.drawable.bg_19
    };
    /**
     * Thumbnails handed to RDI_MainBg_Adapter, 20 entries in the same order as bg_arr.
     */
    int[] bg_thumb = {R.drawable.thumb_1, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4, R.drawable.thumb_5, R.drawable.thumb_6,
            R.drawable.thumb_7, R.drawable.thumb_8,R.drawable.thumb_9, R.drawable.thumb_10, R.drawable.thumb_11,
            R.drawable.thumb_12, R.drawable.thumb_13,R.drawable.thumb_14, R.drawable.thumb_15, R.drawable.thumb_16,
            R.drawable.thumb_17, R.drawable.thumb_18,R.drawable.thumb_19, R.drawable.thumb_20};
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before loadBanner, because loadBanner looks up the ad view
        // by id.
        setContentView(R.layout.rdi_activity_edit);
        loadBanner();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        relative_main = findViewById(R.id.relative_main);
        relative_recyclerview = findViewById(R.id.relative_recyclerview);
        layout_bike = findViewById(R.id.layout_bike);
        layout_photo = findViewById(R.id.layout_photo);
        img_photo = findViewById(R.id.img_photo);
        img_bike = findViewById(R.id.img_bike);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        img_main = findViewById(R.id.img_main);
        img_bg = findViewById(R.id.img_bg);
        btn_bg = findViewById(R.id.btn_bg);
        btn_bike = findViewById(R.id.btn_bike);
        btn_flip = findViewById(R.id.btn_flip);
        btn_eraser = findViewById(R.id.btn_eraser);
        rcv_bike = findViewById(R.id.rcv_bike);
        rcv_bg = findViewById(R.id.rcv_bg);

        // Makes the canvas a square whose side equals the screen width, e.g. 1080 x 1080 px on a
        // 1080 px wide screen, centred, with the first background applied.
        RelativeLayout.LayoutParams relative_param = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
        relative_param.width = screenwidth;
        relative_param.height = screenwidth;
        relative_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_main.setLayoutParams(relative_param);
        relative_main.setBackgroundResource(bg_arr[0]);

        // Photo mode is the starting state: the photo radio is pressed and only img_main responds
        // to gestures.
        img_photo.setImageResource(R.drawable.radio_press);
        img_bike.setImageResource(R.drawable.radio_unpress);

        img_main.setOnTouchListener(new RDI_Devsoft_MultiTouchListener());
        img_bg.setOnTouchListener(null);

        // Sizes are scaled from a 1080 x 1920 design, multiplying before dividing; on a 720 x 1280
        // screen this gives 75*720/1080 = 50 by 75*1280/1920 = 50 px. The same params object is
        // set on both back and done, so both get equal sizes.
        LinearLayout.LayoutParams linear_param4 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        linear_param4.width = screenwidth * 75 / 1080;
        linear_param4.height = screenheight * 75 / 1920;
        linear_param4.gravity = Gravity.CENTER;
        img_back.setLayoutParams(linear_param4);
        img_done.setLayoutParams(linear_param4);

        // Radio icons are 58 px on the 1080 x 1920 design; on 720 x 1280 they become 38 x 38 px
        // after integer truncation.
        LinearLayout.LayoutParams linear_param = (LinearLayout.LayoutParams) img_photo.getLayoutParams();
        linear_param.width = screenwidth * 58 / 1080;
        linear_param.height = screenheight * 58 / 1920;
        linear_param.gravity = Gravity.CENTER;
        img_photo.setLayoutParams(linear_param);
        img_bike.setLayoutParams(linear_param);

        // One shared 270 x 160 design size for all four tool buttons.
        LinearLayout.LayoutParams linear_param2 = (LinearLayout.LayoutParams) btn_eraser.getLayoutParams();
        linear_param2.width = screenwidth * 270 / 1080;
        linear_param2.height = screenheight * 160 / 1920;
        linear_param2.gravity = Gravity.CENTER;
        btn_eraser.setLayoutParams(linear_param2);
        btn_flip.setLayoutParams(linear_param2);
        btn_bg.setLayoutParams(linear_param2);
        btn_bike.setLayoutParams(linear_param2);

        // Full screen width, and a height of 185/1920 of the screen, e.g. 185 px on a 1920 px tall
        // display.
        RelativeLayout.LayoutParams relative_param2 = (RelativeLayout.LayoutParams) relative_recyclerview.getLayoutParams();
        relative_param2.width = screenwidth * 1080 / 1080;
        relative_param2.height = screenheight * 185 / 1920;
        relative_param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_recyclerview.setLayoutParams(relative_param2);

        // Shows the bitmap that the previous screen left in RDI_Utill.finalBmp.
        img_main.setImageBitmap(RDI_Utill.finalBmp);

        // Adapters get only the thumbnail arrays; the full-size images are applied through setBG
        // and setBike by position.
        adapter = new RDI_MainBg_Adapter(RDI_Edit.this, bg_thumb);
        rcv_bg.setLayoutManager(new LinearLayoutManager(RDI_Edit.this,
                LinearLayoutManager.HORIZONTAL, false));
        rcv_bg.setAdapter(adapter);

        bikeadapter = new RDI_Bike_Adapter(RDI_Edit.this, bike_thumb);
        rcv_bike.setLayoutManager(new LinearLayoutManager(RDI_Edit.this,
                LinearLayoutManager.HORIZONTAL, false));
        rcv_bike.setAdapter(bikeadapter);

        // The two tool buttons toggle which thumbnail strip is visible, so at most one strip shows
        // at a time.
        btn_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcv_bg.setVisibility(View.VISIBLE);
                rcv_bike.setVisibility(View.GONE);
            }
        });

        // Started for result so onActivityResult can redraw img_main once erasing returns OK.
        btn_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RDI_Edit.this, RDI_EraseActivity.class);
                startActivityForResult(intent, ERASER);
            }
        });


        btn_bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcv_bg.setVisibility(View.GONE);
                rcv_bike.setVisibility(View.VISIBLE);
            }
        });

        // Starts RDI_Free_hand without finishing this activity.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RDI_Edit.this, RDI_Free_hand.class);
                startActivity(i);

            }
        });

        btn_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scale of -1 on x mirrors the image horizontally. createBitmap with this matrix
                // places the mirrored pixels back into a bitmap of the same size, and the filter
                // flag smooths sampling. The result replaces the shared RDI_Utill.finalBmp, so
                // later screens also see the flipped image.
                Matrix m = new Matrix();
                m.preScale(-1, 1);
                RDI_Utill.finalBmp = Bitmap.createBitmap(RDI_Utill.finalBmp, 0, 0, RDI_Utill.finalBmp.getWidth(), RDI_Utill.finalBmp.getHeight(), m, true);
                img_main.setImageBitmap(RDI_Utill.finalBmp);
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot captures the container as drawn: background, img_main and img_bg at
                // their current positions and scales. createBitmap copies the cache, so bm stays
                // valid after destroyDrawingCache.
                relative_main.setDrawingCacheEnabled(true);
                relative_main.buildDrawingCache();
                Bitmap bm = Bitmap.createBitmap(relative_main.getDrawingCache());
                if (bm != null) {
                    RDI_Utill.DrawBmp = bm;
                    store(bm);
                    relative_main.destroyDrawingCache();
                }
            }
        });

        // Photo mode: img_main gets a new gesture listener and img_bg's is removed, so moves apply
        // only to the photo.
        layout_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_photo.setImageResource(R.drawable.radio_press);
                img_bike.setImageResource(R.drawable.radio_unpress);
                img_main.setOnTouchListener(new RDI_Devsoft_MultiTouchListener());
                img_bg.setOnTouchListener(null);
            }
        });

        // Overlay mode: the reverse of photo mode, so only img_bg moves.
        layout_bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_bike.setImageResource(R.drawable.radio_press);
                img_photo.setImageResource(R.drawable.radio_unpress);

                img_bg.setOnTouchListener(new RDI_Devsoft_MultiTouchListener());
                img_main.setOnTouchListener(null);
            }
        });
    }

    /**
     * Writes bm as a quality-100 JPEG named from the current time in milliseconds, e.g.
     * Out_<millis>.jpg, under the app folder on external storage. It then asks the media scanner
     * to index the file and, when compression succeeds, opens EditImageActivity with dest as input
     * and dest1 as output.
     */
    private void store(Bitmap bm) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_folder));
        // mkdirs also creates any missing parent folders.
        if (!path.exists()) {
            path.mkdirs();
        }
        File dest = new File(path, "Out_" + System.currentTimeMillis() + ".jpg");
        File dest1 = new File(path, "Img_" + System.currentTimeMillis() + ".jpg");

        if (dest.exists()) {
            dest.delete();
        }
        if (dest1.exists()) {
            dest1.delete();
        }
        boolean state = false;
        try {
            FileOutputStream out = new FileOutputStream(dest);
            // compress returns false when encoding fails; in that case the editor is not opened.
            state = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(dest.getAbsolutePath()));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            if (state) {
                EditImageActivity.start(this, dest.getAbsolutePath(), dest1.getAbsolutePath(), ACTION_REQUEST_EDITIMAGE);
            }
            // Errors on flush or close are only logged.
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(RDI_Edit.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled editor or erase screen leaves this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_EDITIMAGE:
                    handleEditorImage(data);
                    break;
                case ERASER:
                    img_main.setImageBitmap(RDI_Utill.finalBmp);
            }
        }
    }

    /**
     * After the default back handling, RDI_Free_hand is started as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(RDI_Edit.this, RDI_Free_hand.class);
        startActivity(i);

    }

    /**
     * Reads three extras from the editor's result. If image_is_edit is true, the unedited snapshot
     * at file_path is deleted, the media scanner is told so the gallery drops it, and the edited
     * file at extra_output is shared. Otherwise the snapshot itself is shared if it still exists.
     * Both paths clear the task above RDI_ShareImageActivity and finish this activity.
     */
    private void handleEditorImage(Intent data) {
        String newFilePath = data.getStringExtra("extra_output");
        String filepath = data.getStringExtra("file_path");
        boolean isImgSaved = data.getBooleanExtra("image_is_edit", false);

        if (isImgSaved) {
            Toast.makeText(RDI_Edit.this, getResources().getString(R.string.save_into) + getResources().getString(R.string.app_folder), Toast.LENGTH_LONG).show();
            File source = new File(filepath);
            if (source.exists()) {
                source.delete();
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(source.getAbsolutePath()));
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
            }
            Intent intent = new Intent(RDI_Edit.this, RDI_ShareImageActivity.class);
            intent.putExtra("path", newFilePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {
            File source_file = new File(filepath);
            if (source_file.exists()) {
                Intent intent = new Intent(RDI_Edit.this, RDI_ShareImageActivity.class);
                intent.putExtra("path", filepath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // The scan broadcast is sent after finish(); finish() does not end the current
                // method, so this still runs.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(source_file.getAbsolutePath()));
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
            }
        }
        Log.d("image is edit", "" + isImgSaved);
    }

    /**
     * pos must be 0 to 19, the range of bg_arr; a value outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBG(int pos) {
        relative_main.setBackgroundResource(bg_arr[pos]);
    }

    /**
     * The chosen overlay goes into img_bg, not img_main; pos must be 0 to 23.
     */
    public void setBike(int pos) {
        img_bg.setImageResource(bike_arr[pos]);
    }

    /**
     * Decodes a sampled bitmap from the path in params[0], bounded by a quarter of the screen,
     * e.g. about 270 x 480 on 1080 x 1920. The other callbacks only call super.
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            return BitmapUtils.getSampledBitmap(params[0], screenwidth / 4, screenheight / 4);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @TargetApi(11)
        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Requires the layout to be set first; the ad request is built by ConsentSDK from this
     * activity.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(RDI_Edit.this);
        adView.loadAd(adRequest);
    }
}
