/*
 * Decodes the file named by the path extra at about screen size for display, but shares the full
 * file itself through a content URI from the app's file provider. Home and back both start the
 * main screen and finish this one.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;

import java.io.File;

/**
 * Shows the saved picture given as the "path" extra and shares it; home and back open home.
 */
public class RDI_ShareImageActivity extends AppCompatActivity {
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_share_image);
        path = getIntent().getStringExtra("path");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((ImageView) findViewById(R.id.img_show)).setImageBitmap(
                BitmapUtils.getSampledBitmap(path, metrics.widthPixels, metrics.heightPixels));

        findViewById(R.id.img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The authority is the package name plus .provider; getUriForFile throws if no
                // provider with it covers this path.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(RDI_ShareImageActivity.this,
                        getPackageName() + ".provider", new File(path)));
                // Resource strings joined by tabs, with the package name appended to the share
                // link string.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download) + "\t" + getString(R.string.app_name)
                        + "\t" + getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(RDI_ShareImageActivity.this, RDI_MainActivity.class));
        // Finished so this screen is not left under the new main screen.
        finish();
    }
}
