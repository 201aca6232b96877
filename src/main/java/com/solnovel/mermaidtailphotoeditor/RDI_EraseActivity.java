/*
 * Erases parts of the bitmap in RDI_Utill.finalBmp by touch. After layout, that bitmap is scaled
 * into main_rel and shown in an RDI_DrawingView, with a second RDI_DrawingView beneath it as an
 * overlay that only the restore tool shows. The four tool buttons change the drawing view's mode,
 * its touch clearing and the container's touch listener, and show the matching seek bar panel. The
 * seek bar listeners push radius, offset and threshold values into the drawing view. Undo and redo
 * run on the drawing view behind a short progress dialog. Saving writes the drawing view's final
 * bitmap back to RDI_Utill.finalBmp and finishes with RESULT_OK, while back finishes without
 * setting a result.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jaldemex.eraser.RDI_DrawingView;
import com.jaldemex.eraser.RDI_ImageUtils;
import com.jaldemex.multitouch.RDI_Devsoft_MultiTouchListener;

public class RDI_EraseActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_Back, iv_save, iv_Undo, iv_Redo;
    private ImageView image_zoom, image_eraser, image_Autoerase, image_restore;
    RelativeLayout bottomLayer;
    private SeekBar radius_seekbar, offset_seekbar, offset_seekbar1, threshold_seekbar;
    public static Bitmap bitmap;
    private String filename;
    private LinearLayout lay_offset_seek, lay_threshold_seek;
    private RelativeLayout main_rel;

    private RelativeLayout offset_seekbar_lay, inside_cut_lay, outside_cut_lay;
    private LinearLayout lay_lasso_cut;
    public LinearLayout ic_Cut;

    private RDI_DrawingView overlayView;
    private RDI_DrawingView drawingView;
    /**
     * Screen size in pixels, read once in onCreate and used by Bind to scale controls from a 1080
     * x 1920 design.
     */
    DisplayMetrics metrics;
    int screenwidth,screenheight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_erase1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Bind reads screenwidth and screenheight, so they must be set before it runs.
        Bind();
    }

    /**
     * Looks up every view, wires the click and seek bar listeners, schedules the image import for
     * after main_rel is laid out, and resizes the buttons and seek panels in proportion to the
     * screen.
     */
    private void Bind() {

          iv_Back = findViewById(R.id.iv_Back);
        iv_Back.setOnClickListener(this);

        iv_save = findViewById(R.id.iv_save);
        iv_save.setOnClickListener(this);

        iv_Redo = findViewById(R.id.iv_Redo);
        iv_Redo.setOnClickListener(this);

        iv_Undo = findViewById(R.id.iv_Undo);
        iv_Undo.setOnClickListener(this);

        lay_offset_seek = findViewById(R.id.lay_offset_seek);
        radius_seekbar = findViewById(R.id.radius_seekbar);
        offset_seekbar = findViewById(R.id.offset_seekbar);

        lay_threshold_seek = findViewById(R.id.lay_threshold_seek);

        threshold_seekbar = findViewById(R.id.threshold_seekbar);
        offset_seekbar1 = findViewById(R.id.offset_seekbar1);
        // Both offset bars get the same listener type, so moving either one sets the same
        // drawing-view offset.
        offset_seekbar1.setOnSeekBarChangeListener(new OffsetSeekListener());
        offset_seekbar.setOnSeekBarChangeListener(new OffsetSeekListener());

        main_rel = findViewById(R.id.main_rel);
        // post defers the import until the UI queue reaches it after layout, so main_rel has been
        // measured when ImportRunnable scales the bitmap to its size.
        main_rel.post(new ImportRunnable());
		radius_seekbar.setOnSeekBarChangeListener(new RadiusSeekListener());
               threshold_seekbar.setOnSeekBarChangeListener(new ThresholdSeekListener());


        image_restore = findViewById(R.id.img_restore);
        image_zoom = findViewById(R.id.img_zoom);
        image_Autoerase = findViewById(R.id.img_autoeraser);
        image_eraser = findViewById(R.id.img_eraser);
        bottomLayer = findViewById(R.id.content);

        image_zoom.setOnClickListener(this);
        image_eraser.setOnClickListener(this);
        image_Autoerase.setOnClickListener(this);
        image_restore.setOnClickListener(this);


        // Sizes are scaled from a 1080 x 1920 design with integer division: on a 720 x 1280 screen
        // each top-bar icon becomes 720*75/1080 = 50 by 1280*75/1920 = 50 px. One params object is
        // set on all four icons, so they share a size.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) iv_Back.getLayoutParams();
        linearLayoutParams.width = screenwidth * 75 / 1080;
        linearLayoutParams.height = screenheight * 75 / 1920;
        iv_Back.setLayoutParams(linearLayoutParams);
        iv_save.setLayoutParams(linearLayoutParams);
        iv_Undo.setLayoutParams(linearLayoutParams);
        iv_Redo.setLayoutParams(linearLayoutParams);
        // Tool buttons take 270/1080 of the width and 160/1920 of the height, for example 180 x
        // 106 px on a 720 x 1280 screen.
        linearLayoutParams = (LinearLayout.LayoutParams) image_Autoerase.getLayoutParams();
        linearLayoutParams.width = screenwidth * 270 / 1080;
        linearLayoutParams.height = screenheight * 160 / 1920;
        linearLayoutParams.gravity = Gravity.CENTER;
        image_Autoerase.setLayoutParams(linearLayoutParams);
        image_zoom.setLayoutParams(linearLayoutParams);
        image_restore.setLayoutParams(linearLayoutParams);
        image_eraser.setLayoutParams(linearLayoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) lay_offset_seek.getLayoutParams();
        // Full screen width; both seek panels get this one params object and are centred in their
        // parent.
        relativeLayoutParams.width = screenwidth * 1080 / 1080;
        relativeLayoutParams.height = screenheight * 185 / 1920;
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lay_offset_seek.setLayoutParams(relativeLayoutParams);
        lay_threshold_seek.setLayoutParams(relativeLayoutParams);
    }

    /**
     * Scales bmp to main_rel's current size, so it must run after layout. Each run replaces
     * main_rel's children with a new overlay view and drawing view.
     */
    private void importImageFromBitmap(Bitmap bmp) {

        // Initializing RDI_DrawingView objects.
        drawingView = new RDI_DrawingView(this);
        overlayView = new RDI_DrawingView(this);

        // Setting Initial Image on drawingView and offset, radius and threshold seek bars' values.
        drawingView.setImageBitmap(RDI_ImageUtils.resizeBitmap(bmp, main_rel.getWidth(), main_rel.getHeight()));
        drawingView.enableTouchClear(false);
        drawingView.setMODE(0);
        drawingView.invalidate();
        // If these calls change the progress, the listeners apply it: offset progress 500 minus
        // the shift of 300 gives 200, radius 18 plus 10 gives 28, and threshold 20 plus 10 gives
        // 30.
        offset_seekbar.setProgress(500);
        radius_seekbar.setProgress(18);
        threshold_seekbar.setProgress(20);

        RelativeLayout parentLayoutView = findViewById(R.id.main_rel_parent);
        // Pins main_rel_parent at the width and height it has already been measured at.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentLayoutView.getWidth(), parentLayoutView.getHeight());


        main_rel.removeAllViews();
        main_rel.setScaleX(1.0f);
        main_rel.setScaleY(1.0f);

        // Order matters: the child added last draws on top, so drawingView sits above overlayView.
        main_rel.addView(overlayView);
        main_rel.addView(drawingView);

        parentLayoutView.setLayoutParams(layoutParams);

        overlayView.setMODE(5);
        overlayView.enableTouchClear(false);
        drawingView.invalidate();
        // the overlay starts hidden
        overlayView.setVisibility(View.GONE);

    }

    /**
     * Returns a new bitmap with the same size and config. The original is copied in, then the
     * whole canvas is washed with green at alpha 90 of 255, which gives a translucent green tint
     * while leaving the input bitmap untouched.
     */
    public Bitmap getGreenLayerBitmap(Bitmap orignal_bitmap){
        Bitmap drawable_bit = Bitmap.createBitmap(orignal_bitmap.getWidth(), orignal_bitmap.getHeight(), orignal_bitmap.getConfig());
        Canvas canvas = new Canvas(drawable_bit);
        Paint paint_green = new Paint();
        paint_green.setColor(Color.GREEN);
        paint_green.setAlpha(90);
        canvas.drawBitmap(orignal_bitmap, 0, 0, null);
        canvas.drawPaint(paint_green);
        return drawable_bit;
    }

    /**
     * Each tool branch resets all four icons through setImage and hides both panels through
     * callvisibility, then lights one icon, sets up drawingView and shows at most one panel.
     */
    @Override
    public void onClick(View v) {
        // Slides the bottom panel up from 200 px below its place.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 200, 0);


        switch (v.getId()) {
            case R.id.iv_Back:

                callvisibility();
                overlayView.setVisibility(View.GONE);
                finish();

                break;
            case R.id.iv_save:
                callvisibility();
                // The edited bitmap is handed back through the shared RDI_Utill.finalBmp;
                // setResult carries only RESULT_OK.
                RDI_Utill.finalBmp = drawingView.getFinalBitmap();
                overlayView.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
                finish();

                break;
            case R.id.iv_Undo: {

                // The dialog is indeterminate and can't be cancelled. undoChange is posted to the
                // UI thread because it changes the view, and the worker sleeps 500 ms so the
                // dialog stays up at least that long before it is dismissed.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(RDI_EraseActivity.this, "", getString(R.string.undoing) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingView.undoChange();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog.dismiss();
                    }
                }).start();

                break;
            }
            case R.id.iv_Redo: {

                // Same pattern as undo, calling redoChange.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(RDI_EraseActivity.this, "", getString(R.string.redoing) + "...", true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawingView.redoChange();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ringProgressDialog.dismiss();
                    }
                }).start();
                break;
            }
            case R.id.img_zoom:
                callvisibility();
                setImage();
                image_zoom.setImageResource(R.drawable.zoom_press);
                overlayView.setVisibility(View.GONE);
                drawingView.enableTouchClear(false);
                // Zoom hands gestures to a multi-touch listener on main_rel and turns touch
                // clearing off, so dragging moves the image instead of erasing it.
                main_rel.setOnTouchListener(new RDI_Devsoft_MultiTouchListener());
                drawingView.setMODE(0);
                drawingView.invalidate();
                break;

            case R.id.img_eraser:
                setImage();
                image_eraser.setImageResource(R.drawable.eraser_press1);
                callvisibility();
                overlayView.setVisibility(View.GONE);
                // Syncs the bar to the current offset with the listener's shift of 300, so an
                // offset of 200 shows as progress 500 and the listener sets the same offset back.
                offset_seekbar.setProgress(300 + drawingView.getOffset());
                drawingView.enableTouchClear(true);
                // With the container's listener removed, touches reach drawingView, where touch
                // clearing is now on.
                main_rel.setOnTouchListener(null);
                drawingView.setMODE(1);
                drawingView.invalidate();

                lay_offset_seek.setVisibility(View.VISIBLE);

                slideUp.setDuration(500);
                // Keeps the panel at its end position once the 500 ms animation is over.
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);

                break;
            case R.id.img_autoeraser:
                setImage();
                image_Autoerase.setImageResource(R.drawable.autoerase_press);
                callvisibility();
                overlayView.setVisibility(View.GONE);
                // Auto erase uses the second offset bar, inside the threshold panel, synced the
                // same way.
                offset_seekbar1.setProgress(300 + drawingView.getOffset());
                lay_threshold_seek.setVisibility(View.VISIBLE);

                slideUp.setDuration(500);
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);

                drawingView.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                drawingView.setMODE(2);
                drawingView.invalidate();
                break;

            case R.id.img_restore:
                setImage();
                image_restore.setImageResource(R.drawable.restore_press);
                callvisibility();
                // Restore is the only branch that shows overlayView; every other branch hides it.
                overlayView.setVisibility(View.VISIBLE);
                offset_seekbar.setProgress(300 + drawingView.getOffset());
                lay_offset_seek.setVisibility(View.VISIBLE);


                slideUp.setDuration(500);
                slideUp.setFillAfter(true);
                bottomLayer.startAnimation(slideUp);


                drawingView.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                drawingView.setMODE(4);
                drawingView.invalidate();
                break;
        }
    }

    /**
     * Puts every tool icon back to its unpressed image so that only the icon chosen next looks
     * pressed.
     */
    public void setImage() {

        image_zoom.setImageResource(R.drawable.zoom_unpress);
        image_eraser.setImageResource(R.drawable.eraser_unpress1);
        image_Autoerase.setImageResource(R.drawable.autoerase_unpress);
        image_restore.setImageResource(R.drawable.restore_unpress);
    }

    /**
     * Hides both seek panels; each tool branch calls this before showing its own panel.
     */
    private void callvisibility() {

        lay_offset_seek.setVisibility(View.GONE);
        lay_threshold_seek.setVisibility(View.GONE);
    }
	
	class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // seekBar.getProgress() equals progress here. Adding 10 keeps the threshold at 10 or
            // more, and unlike the other listeners this one does not invalidate the view.
            drawingView.setThreshold(seekBar.getProgress() + 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
	class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adding 10 keeps the radius at 10 or more, so progress 18 gives 28. Invalidating
            // redraws the view at the new size.
            drawingView.setRadius(progress + 10);
            drawingView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    /**
     * Posted from Bind; it reads RDI_Utill.finalBmp when it runs, not when it is posted.
     */
    class ImportRunnable implements Runnable {
        @Override
        public void run() {
            importImageFromBitmap(RDI_Utill.finalBmp);

        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progress is stored shifted by 300 so the offset can be negative
            drawingView.setOffset(progress - 300);
            drawingView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
