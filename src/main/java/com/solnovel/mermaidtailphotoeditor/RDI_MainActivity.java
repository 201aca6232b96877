/*
 * Home screen that sizes its buttons in proportion to the display and sends the user to other
 * screens. Start opens image selection, creation opens the saved-work grid and privacy opens a web
 * screen, and each of these finishes this activity. Share, rate and more hand off to outside apps
 * through implicit intents. The static imageBMP is the hand-off slot that RDI_SelectImage fills
 * before it starts cropping.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public class RDI_MainActivity extends AppCompatActivity {
    RelativeLayout relative_bottom;
    ImageView img_share_app,img_start,img_rate_app,img_more_app,img_creation,img_privacy;

    /**
     * DEVICE_STATE and TEMP_FILE_Name are static, so they are overwritten each time this screen is
     * created. RDI_SelectImage keeps its own static copies with the same values.
     */
    public static String DEVICE_STATE;
    public static String TEMP_FILE_Name;
    DisplayMetrics metrics;
    int screenheight , screenwidth;
    final private int RESULT_GALLERY = 222;
    final private int REQUEST_CAMERA = 111;

    Uri imageUri;
    String path;
    File mTemp;

    /**
     * RDI_SelectImage writes the picked photo here after a camera or gallery result and before it
     * starts RDI_Crop_Image. Because the field is static, it still holds the photo after the
     * activities that set or read it finish.
     */
    public static Bitmap imageBMP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        // The leading slash does no harm: File(parent, child) places the file directly under the
        // parent directory.
        TEMP_FILE_Name = "/temp_100.jpg";
        DEVICE_STATE = Environment.getExternalStorageState();

        // The temp file goes under the external storage root when that storage is mounted, and
        // under the app's private files directory otherwise. RDI_SelectImage applies the same
        // rule, so both screens compute the same file.
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }
        relative_bottom = findViewById(R.id.relative_bottom);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_more_app = findViewById(R.id.img_more_app);
        img_privacy = findViewById(R.id.img_privacy);
        img_creation = findViewById(R.id.img_creation);
        img_start = findViewById(R.id.img_start);

        // Sizes are scaled from a 1080x1920 reference. On a 720x1280 screen the panel is
        // 720*933/1080 = 622 px wide and 1280*750/1920 = 500 px tall. The integer division
        // truncates.
        RelativeLayout.LayoutParams rel_relative = (RelativeLayout.LayoutParams)relative_bottom.getLayoutParams();
        rel_relative.width  = screenwidth*933/1080;
        rel_relative.height = screenheight*750/1920;
        rel_relative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_relative.setMargins(0,0,0,screenheight*50/1920);
        relative_bottom.setLayoutParams(rel_relative);

        // All five buttons share one LayoutParams object, so any later change to lin resizes all
        // of them together.
        LinearLayout.LayoutParams lin = (LinearLayout.LayoutParams)img_share_app.getLayoutParams();
        lin.width =screenwidth*269/1080;
        lin.height =screenheight*313/1920;
        lin.gravity = Gravity.CENTER;
        img_share_app.setLayoutParams(lin);
        img_rate_app.setLayoutParams(lin);
        img_more_app.setLayoutParams(lin);
        img_creation.setLayoutParams(lin);
        img_privacy.setLayoutParams(lin);

        LinearLayout.LayoutParams lin_nav = (LinearLayout.LayoutParams)img_start.getLayoutParams();
        lin_nav.width =screenwidth*269/1080;
        lin_nav.height =screenheight*313/1920;
        lin_nav.gravity = Gravity.CENTER;
        // The bottom margin lifts the start button above the panel. On a 1280 px tall screen it is
        // 1280*670/1920 = 446 px.
        lin_nav.setMargins(0,0,0,screenheight*670/1920);
        img_start.setLayoutParams(lin_nav);

        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RDI_MainActivity.this, RDI_SelectImage.class);
                startActivity(intent);
                // Finishing here means back from the selection screen cannot return to this
                // instance. RDI_SelectImage instead starts this activity again.
                finish();
            }
        });
        img_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RDI_MainActivity.this, RDI_MyCreationActivity.class);
                // CLEAR_TOP removes any activities above an existing RDI_MyCreationActivity in the
                // task, so the grid opens fresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The package name is appended directly after share_app_link with no separator, so
                // that string must end where an app id can follow. The parts before it are joined
                // with tabs.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" +
                        getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link)
                                +getPackageName());
                startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.share_app_using)));
            }
        });

        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no installed app can handle the view intent. The catch
                // turns that into a toast instead of a crash.
                try {

                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link)+ getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(RDI_MainActivity.this, getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });

        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more link is used exactly as stored, with no package name appended.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.more)));
                startActivity(intent);
            }
        });

        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RDI_MainActivity.this, RDI_WebActivity.class));
                finish();
            }
        });


    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. RDI_Start is then launched, so back leads to
        // the start screen instead of leaving the app.
        super.onBackPressed();
        startActivity(new Intent(RDI_MainActivity.this,RDI_Start.class));
        finish();
    }
}
