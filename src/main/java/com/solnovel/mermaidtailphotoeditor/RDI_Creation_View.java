/*
 * Full-screen viewer for saved images that pages through the path list held statically by
 * RDI_MyCreationActivity, opening at the index passed in the launching intent, with share, delete
 * and back actions. The field path tracks the image on screen. It starts from the intent extra, is
 * replaced on each page selection, and is read by both share and delete. One interstitial ad is
 * requested in onCreate and then serves as a gate: if it is loaded, an action runs from its close
 * callback, otherwise it runs at once. The back arrow, the system back key and a confirmed delete
 * all start RDI_MyCreationActivity and finish this screen.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaldemex.adapter.RDI_Pager_Image_Adapter;

import java.io.File;

public class RDI_Creation_View extends AppCompatActivity {

    AdView adView;
    InterstitialAd interstitialAd;
    DisplayMetrics metrics;
    ImageView img, img_back, img_Share, img_Delete;
    ViewPager pager;
    RDI_Pager_Image_Adapter pagerAdapter;
    /**
     * position is the starting page index parsed from the intent; the screen sizes feed the
     * proportional layout below.
     */
    int screenheight, screenwidth, position;
    public static File arr_files[];

    /**
     * Absolute file path of the image currently shown, used by the share and delete handlers.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_creation_view);
        // The interstitial has to be created here, because onBackPressed and the button handlers
        // call isLoaded on it.
        loadBanner();
        loadInterstitial();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        img_Share = findViewById(R.id.img_share);
        img_back = findViewById(R.id.img_back);
        img_Delete = findViewById(R.id.img_delete);
        LinearLayout.LayoutParams img_backParam = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Icons are sized against a 1080x1920 reference. On a 720x1280 screen, 720*75/1080 gives
        // 50 px wide and 1280*75/1920 gives 50 px high, and integer division truncates any
        // fraction.
        img_backParam.width = screenwidth * 75 / 1080;
        img_backParam.height = screenheight * 75 / 1920;
        img_backParam.gravity = Gravity.CENTER;
        img_back.setLayoutParams(img_backParam);
        LinearLayout.LayoutParams img_shareParam = (LinearLayout.LayoutParams) img_Share.getLayoutParams();
        img_shareParam.width = screenwidth * 75 / 1080;
        img_shareParam.height = screenheight * 75 / 1920;
        img_shareParam.gravity = Gravity.CENTER;
        img_Share.setLayoutParams(img_shareParam);
        LinearLayout.LayoutParams img_DeleteParam = (LinearLayout.LayoutParams) img_Delete.getLayoutParams();
        img_DeleteParam.width = screenwidth * 75 / 1080;
        img_DeleteParam.height = screenheight * 75 / 1920;
        img_DeleteParam.gravity = Gravity.CENTER;
        img_Delete.setLayoutParams(img_DeleteParam);
        pager = findViewById(R.id.pager);
        // Without extras, or with an empty shared list, no adapter and no click handlers are set,
        // so the pager stays blank and the three icons do nothing. The system back key still
        // works.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
            // position arrives as a string extra, so a missing or non-numeric value makes parseInt
            // throw.
            position = Integer.parseInt(bundle.getString("position"));
            Log.e("position", "" + position);
            // The adapter reads the list owned by RDI_MyCreationActivity directly, so that list
            // must be filled before this screen starts.
            if (RDI_MyCreationActivity.arr_lst1 != null && RDI_MyCreationActivity.arr_lst1.size() > 0) {
                pagerAdapter = new RDI_Pager_Image_Adapter(this, RDI_MyCreationActivity.arr_lst1);
                pager.setAdapter(pagerAdapter);
                // The page-change listener is attached after this jump, so it never reports the
                // starting page; path keeps the value from the extra until the user swipes.
                pager.setCurrentItem(position);
                // Passing true reverses the drawing order of pages while the cube transformer
                // runs.
                pager.setPageTransformer(true, new CubeOutDepthTransformation());
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int page) {
                        // Keeps path in step with the visible page, so share and delete act on the
                        // image the user sees.
                        path = RDI_MyCreationActivity.arr_lst1.get(page);
                        Log.e("pos", page + " " + path);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow goes straight to the list screen with no ad, unlike the
                        // system back key.
                        Intent i = new Intent(getApplicationContext(), RDI_MyCreationActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                });
                img_Share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (interstitialAd.isLoaded()) {
                            // The ad listener is replaced on every click, so its close callback
                            // runs the action requested most recently.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    File imagePath = new File(path);
                                    // The authority is the package name plus .provider, which must
                                    // match the FileProvider declared for the app, or
                                    // getUriForFile throws.
                                    Uri uri = FileProvider.getUriForFile(RDI_Creation_View.this, (getPackageName() + ".provider"), imagePath);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // The share text joins the download and app-name strings with
                                    // tabs, then appends the package name to the link string.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
                                }
                            });
                            interstitialAd.show();
                        } else {
                            // This is the same share as in the close callback, run at once when no
                            // ad is ready.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File imagePath = new File(path);
                            Uri uri = FileProvider.getUriForFile(RDI_Creation_View.this, (getPackageName() + ".provider"), imagePath);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
                        }
                    }
                });
                img_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is built and wired anew on every click, then shown either
                        // right away or after the ad closes.
                        final Dialog d_delete = new Dialog(RDI_Creation_View.this);
                        d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                        d_delete.setContentView(R.layout.rdi_dialog_delete);
                        LinearLayout main_delete = d_delete.findViewById(R.id.main_delete);
                        ImageView img_yes = d_delete.findViewById(R.id.img_yes);
                        ImageView img_no = d_delete.findViewById(R.id.img_no);
                        LinearLayout.LayoutParams main_deleteParam = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
                        // The dialog box is 767x302 on the 1080x1920 reference; on 720x1280 that
                        // is 720*767/1080 = 511 px by 1280*302/1920 = 201 px.
                        main_deleteParam.width = screenwidth * 767 / 1080;
                        main_deleteParam.height = screenheight * 302 / 1920;
                        main_deleteParam.gravity = Gravity.CENTER;
                        main_delete.setLayoutParams(main_deleteParam);
                        LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                        imgParam.width = screenwidth * 185 / 1080;
                        imgParam.height = screenheight * 64 / 1920;
                        imgParam.gravity = Gravity.CENTER;
                        img_yes.setLayoutParams(imgParam);
                        // Both buttons share one LayoutParams object, so they always get the same
                        // size.
                        img_no.setLayoutParams(imgParam);
                        img_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                File file = new File(path);
                                // The screen returns to the list whether or not the delete
                                // succeeded; only a success shows the toast.
                                boolean isDelete = file.delete();
                                if (isDelete) {
                                    Toast.makeText(RDI_Creation_View.this, getResources().getString(R.string.delete), 100).show();
                                }
                                Intent i = new Intent(RDI_Creation_View.this, RDI_MyCreationActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                                d_delete.dismiss();
                            }
                        });
                        img_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d_delete.dismiss();
                            }
                        });
                        // The ad plays before the confirmation dialog appears, not after the
                        // deletion.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    d_delete.show();
                                }
                            });
                            interstitialAd.show();
                        } else {
                            d_delete.show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key shows the interstitial when one is ready and navigates once it
        // closes; otherwise it navigates at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(getApplicationContext(), RDI_MyCreationActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            Intent i = new Intent(getApplicationContext(), RDI_MyCreationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    private void loadInterstitial() {
        // The ad object is created and requested once per activity instance, and this class never
        // requests it again.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        // Both the interstitial and the banner take their request from ConsentSDK.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

}
