/*
 * Lets the user take a photo or pick one from the gallery, then opens RDI_Crop_Image with that
 * photo in RDI_MainActivity.imageBMP. Camera and storage permissions are requested on creation and
 * on every button tap. The camera writes into a temp file through a FileProvider URI, and
 * onActivityResult recomputes that file's path, decodes it and fixes its orientation. For a
 * gallery pick the content URI is turned into a file path, the EXIF orientation is read, and the
 * bitmap is decoded at screen size and rotated.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldemex.handler.RDI_RequestPermissionHandler;

import java.io.File;
import java.util.List;

public class RDI_SelectImage extends AppCompatActivity {
    ImageView img_gallery, img_camera;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    final private int RESULT_GALLERY = 222;
    final private int REQUEST_CAMERA = 111;
    public static String TEMP_FILE_Name;
    RDI_RequestPermissionHandler mRequestPermissionHandler;

    /**
     * Set to the current instance in onCreate, so other classes can reach this activity through a
     * static reference.
     */
    public static RDI_SelectImage obj_select;


    public static String DEVICE_STATE;
    Uri imageUri;
    String path;
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    LinearLayout layout_main,main1;
    File mTemp;
    /**
     * All three permissions are requested together in a single call.
     */
    String[] permisions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_dialog_open);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        obj_select = RDI_SelectImage.this;
        TEMP_FILE_Name = "/temp_100.jpg";
        mRequestPermissionHandler = new RDI_RequestPermissionHandler();

        // Permissions are requested before any view is found. On success the listener recomputes
        // mTemp.
        handleButtonClicked();

        // mTemp is computed here whatever the permission result, so the camera button always has a
        // file to point at.
        DEVICE_STATE = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }
        layout_main = findViewById(R.id.layout_main);
        main1 = findViewById(R.id.main1);
        img_gallery = findViewById(R.id.img_gallery);
        img_camera = findViewById(R.id.img_camera);

        // The gallery and camera buttons share one params object. On a 720 px wide screen each is
        // 720*169/1080 = 112 px wide.
        LinearLayout.LayoutParams lin = (LinearLayout.LayoutParams) img_gallery.getLayoutParams();
        lin.width = screenwidth * 169 / 1080;
        lin.height = screenheight * 198 / 1920;
        lin.gravity = Gravity.CENTER;
        img_camera.setLayoutParams(lin);
        img_gallery.setLayoutParams(lin);

        LinearLayout.LayoutParams lin_nav = (LinearLayout.LayoutParams) layout_main.getLayoutParams();
        lin_nav.width = screenwidth * 684 / 1080;
        lin_nav.height = screenheight * 315 / 1920;
        lin_nav.gravity = Gravity.CENTER;
        layout_main.setLayoutParams(lin_nav);

        // Tapping the outer layout closes the picker and returns to the home screen.
        main1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RDI_SelectImage.this, RDI_MainActivity.class);
                startActivity(intent);
                finish();


            }
        });

        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permissions are asked again on each tap. The launch below does not wait on
                // onSuccess or onFailed.
                handleButtonClicked();
                // The authority is the package name plus ".provider", which must match the
                // FileProvider the app declares. The camera app writes the photo through this
                // content URI into mTemp.
                imageUri = FileProvider.getUriForFile(RDI_SelectImage.this, getPackageName() + ".provider", mTemp);
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, REQUEST_CAMERA);


                // Every activity that can handle the capture intent gets read and write access to
                // the URI, so whichever camera app is chosen can write the file.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }
            }
        });
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleButtonClicked();

                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_GALLERY);
            }
        });
    }


    private void handleButtonClicked() {


        mRequestPermissionHandler.requestPermission(RDI_SelectImage.this, permisions, MY_PERMISSIONS_REQUEST_CODE, new RDI_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {

                // The path rule matches onCreate: external root when storage is mounted, otherwise
                // private files. onFailed leaves mTemp as it was.
                DEVICE_STATE = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                    mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                } else {
                    mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                }

            }

            @Override
            public void onFailed() {
            }

        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The path is recomputed with the same rule, so decoding reads the file the
                    // camera wrote, provided the storage state has not changed since launch.
                    DEVICE_STATE = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                        mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                    } else {
                        mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                    }
                    Log.e("path", mTemp.getAbsolutePath());
                    // The photo is decoded at full size, then RDI_AdjustBitmap corrects its
                    // orientation using the file.
                    RDI_MainActivity.imageBMP = BitmapFactory.decodeFile(mTemp.getAbsolutePath());
                    RDI_MainActivity.imageBMP = RDI_AdjustBitmap.adjustImageOrientation(mTemp, RDI_MainActivity.imageBMP);

                    try {
                        startActivity(new Intent(RDI_SelectImage.this, RDI_Crop_Image.class));
                        // Finishing after starting the crop screen keeps back from returning to
                        // this picker.
                        finish();

                    } catch (Exception e) {
                        Log.e("e", e.toString());
                    }
                }
                break;
            case RESULT_GALLERY:
                if (resultCode == RESULT_OK) {
                    // A result without a data URI is ignored, leaving imageBMP unchanged.
                    if (data.getData() != null) {

                        Uri selecteduri = data.getData();
                        if (selecteduri != null) {
                            // The content URI is turned into a file path, which is needed both for
                            // the EXIF read and for decoding. The bitmap is decoded bounded by the
                            // screen width and height, then rotated by the EXIF angle.
                            path = RDI_RealPathUtil.getRealPath(RDI_SelectImage.this, selecteduri);
                            int orientation = getCameraPhotoOrientation(RDI_SelectImage.this, path);
                            System.gc();
                            RDI_MainActivity.imageBMP = rotate(RDI_AdjustBitmap.decodeFile(new File(path), screenwidth, screenheight), orientation);
                            Intent intent = new Intent(this, RDI_Crop_Image.class);
                            // The original content URI string goes to the crop screen under the
                            // "path" extra. Unlike the camera branch, this activity is not
                            // finished here.
                            intent.putExtra("path", selecteduri.toString());
                            startActivity(intent);

                        }
                    }
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the home screen is then started again.
        super.onBackPressed();
        startActivity(new Intent(RDI_SelectImage.this,RDI_MainActivity.class));
        finish();
    }
    /**
     * Rotates about the origin, and createBitmap with filtering on fits the result into a new
     * bitmap. At 90 or 270 degrees width and height swap: a 400x300 source gives 300x400.
     */
    public static Bitmap rotate(Bitmap src, int degree) {

        int w = src.getWidth();
        int h = src.getHeight();
        Matrix mtx = new Matrix();

        mtx.setRotate(degree);

        return Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);

    }
    /**
     * Maps the EXIF orientation tag to degrees. A missing tag defaults to NORMAL and gives 0. Flip
     * and transpose values also fall through to 0. Any exception, such as an unreadable file or a
     * null path, is caught and also yields 0.
     */
    public int getCameraPhotoOrientation(Context context, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // For example, ORIENTATION_ROTATE_90 gives 90, and rotate() then turns the decoded
            // gallery bitmap 90 degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }






}
