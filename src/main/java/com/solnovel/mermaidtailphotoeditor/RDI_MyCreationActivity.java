/*
 * Shows the app's saved JPEG files as a two-column grid, newest first. The work runs in an
 * AsyncTask. onPreExecute shows a progress dialog, doInBackground fills the static path list
 * through getImageFromSd, and onPostExecute dismisses the dialog and binds the adapter to that
 * list. A banner ad is loaded on creation. Both the back key and the back image return to
 * RDI_MainActivity.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldemex.adapter.RDI_Creation_Adpter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class RDI_MyCreationActivity extends Activity{

    ImageView img_back;
    DisplayMetrics metrics;
    int screenheight , screenwidth;
    /**
     * Holds absolute paths of the JPEGs, newest first. It is cleared and refilled on the
     * background thread on each load and read on the main thread afterwards. The adapter receives
     * this same list instance.
     */
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    /**
     * Holds the full sorted folder listing, including non-JPEG entries that the path list skips.
     */
    public static File[] arr_files;
    RecyclerView rcv_creation;
    ProgressDialog pd = null;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_creation);
        // loadBanner looks up the ad view, so it must run after setContentView.
        loadBanner();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        rcv_creation = findViewById(R.id.rcv_creation);
        LinearLayout.LayoutParams lin = (LinearLayout.LayoutParams)img_back.getLayoutParams();
        lin.width =screenwidth*88/1080;
        lin.height =screenheight*88/1920;
        lin.gravity = Gravity.CENTER;
        img_back.setLayoutParams(lin);

        // The task is started after rcv_creation is found, because onPostExecute binds the adapter
        // to it.
        new loadCreation().execute();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RDI_MyCreationActivity.this, RDI_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RDI_MyCreationActivity.this,RDI_MainActivity.class));
        finish();
    }

    /**
     * AsyncTask runs onPreExecute on the main thread, then doInBackground on a worker thread, then
     * onPostExecute on the main thread. The list is therefore complete before the adapter reads
     * it.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {
        /**
         * This pd shadows the activity's pd field, which nothing assigns.
         */
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {
            getImageFromSd();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd =new ProgressDialog(RDI_MyCreationActivity.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once back has closed the screen, its window and the dialog's are already gone.
            if (!isDestroyed()) {
                pd.dismiss();
            }
            RDI_Creation_Adpter adpter = new RDI_Creation_Adpter(RDI_MyCreationActivity.this, arr_lst1);
            rcv_creation.setAdapter(adpter);
            // Two columns per row. The layout manager is attached after the adapter, before the
            // first layout pass.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(RDI_MyCreationActivity.this ,2);
            rcv_creation.setLayoutManager(gridLayoutManager);

        }
    }

    /**
     * The folder is the app_folder string resource under the external storage root. If that path
     * is missing or is not a directory, the list stays empty after the clear.
     */
    private void getImageFromSd() {
        File f = new File(Environment.getExternalStorageDirectory()
                .toString(), getResources().getString(R.string.app_folder));
        Log.e("file", "" + f.getAbsolutePath());
        arr_lst1.clear();

        if (f.isDirectory()) {


            arr_files = f.listFiles();
            // listFiles gives null when the folder cannot be read; the list then stays empty.
            if (arr_files == null) {
                return;
            }
            // LASTMODIFIED_REVERSE sorts the newest file first, and the grid keeps that order.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < arr_files.length; i++) {
                String name = arr_files[i].getName();
                // entries without an extension cannot be images
                int dot = name.lastIndexOf(".");
                if (dot < 0) {
                    continue;
                }
                // The extension keeps its dot and is lowercased. For example, "IMG_1.JPG" gives
                // ".jpg" and is kept, while "a.jpeg" gives ".jpeg" and is skipped.
                String extension = name
                        .substring(dot);
                extension = extension.toLowerCase();
                Log.e("extension", "" + extension);

                if (extension.equals(".jpg")) {
                    arr_lst1.add(arr_files[i].getAbsolutePath());

                }
            }
        }

    }
    /**
     * ConsentSDK builds the ad request for this activity, and the request is loaded into the
     * layout's adView.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }
}
