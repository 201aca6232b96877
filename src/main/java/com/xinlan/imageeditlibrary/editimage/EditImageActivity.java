/*
 * Started through start with an input path and an output path, it decodes the input at about
 * screen size and shows it. Each setFilter call builds its picture afresh from that unfiltered
 * source, so filters never stack. save writes whichever bitmap is shown and returns both paths
 * with a flag telling whether a file was written.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.adapter.FiltersAdapter;
import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture with a strip of colour filters. Save writes the filtered picture to the output
 * path when a filter other than the original is applied; the result names both paths and says
 * whether the picture was edited.
 */
public class EditImageActivity extends AppCompatActivity {
    /**
     * Keys shared by the request that start builds and the result that save returns.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String IMAGE_IS_EDIT = "image_is_edit";

    /** Thumbnails in the order of R.array.filters: original, grey, sepia, negative. */
    int[] filterThumbs = {R.drawable.filter_original, R.drawable.filter_grey, R.drawable.filter_sepia,
            R.drawable.filter_negative};
    String filePath, outputPath;
    /**
     * source never changes after decoding; shown is source itself at position 0, otherwise a
     * filtered copy.
     */
    Bitmap source, shown;
    /**
     * save writes a file only when this is not 0.
     */
    int filter = 0;
    ImageView mainImage;

    public static void start(Activity context, String editImagePath, String outputPath, int requestCode) {
        Intent it = new Intent(context, EditImageActivity.class);
        it.putExtra(FILE_PATH, editImagePath);
        it.putExtra(EXTRA_OUTPUT, outputPath);
        context.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        filePath = getIntent().getStringExtra(FILE_PATH);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This sampled size is what a filtered save writes, not the input's full resolution.
        source = BitmapUtils.getSampledBitmap(filePath, metrics.widthPixels, metrics.heightPixels);
        shown = source;
        mainImage = findViewById(R.id.main_image);
        mainImage.setImageBitmap(shown);

        RecyclerView filterList = findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Names from R.array.filters pair with filterThumbs by index.
        filterList.setAdapter(new FiltersAdapter(this, filterThumbs, getResources().getStringArray(R.array.filters)));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Shows the picture through the filter at this position; 0 is the original.
     */
    public void setFilter(int position) {
        filter = position;
        if (position == 0) {
            shown = source;
        } else {
            ColorMatrix matrix = new ColorMatrix();
            if (position == 3) {
                // Inverts colours and keeps alpha: 30/200/90 becomes 225/55/165.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
            } else {
                // Every position other than 0 and 3 starts from grey.
                matrix.setSaturation(0);
                if (position == 2) {
                    ColorMatrix tint = new ColorMatrix();
                    // After greying, green is scaled by 0.95 and blue by 0.82, so a grey of 200
                    // becomes 200/190/164.
                    tint.setScale(1f, 0.95f, 0.82f, 1f);
                    matrix.postConcat(tint);
                }
            }
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // A new bitmap each time, so grey then sepia gives sepia of the original, not of the
            // grey.
            shown = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(shown).drawBitmap(source, 0, 0, paint);
        }
        mainImage.setImageBitmap(shown);
    }

    private void save() {
        // Position 0 still returns RESULT_OK, with image_is_edit false and nothing written to the
        // output path.
        boolean edited = filter != 0;
        if (edited) {
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                // JPEG keeps no alpha, so any transparency is lost.
                shown.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write leaves the screen open with no result set.
                return;
            }
        }
        Intent result = new Intent();
        result.putExtra(FILE_PATH, filePath);
        result.putExtra(EXTRA_OUTPUT, outputPath);
        result.putExtra(IMAGE_IS_EDIT, edited);
        setResult(RESULT_OK, result);
        finish();
    }
}
