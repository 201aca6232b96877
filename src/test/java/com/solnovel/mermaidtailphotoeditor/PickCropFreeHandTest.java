/*
 * Follows a picture from the selection screen through cropping and the free-hand popup to the
 * free-hand cutter and the editor. The helpers chain: cropScreen feeds a gallery result through
 * answer, freeHandScreen goes on to the cutter, and editScreen traces a square and taps done.
 * Screens hand bitmaps to one another through static fields, which the assertions read directly.
 * Test photos are red on the left and blue on the right, so any turn can be read from pixel
 * colours. Permissions are granted before every test so the screens' permission checks pass.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldemex.Free_Hand_Crop.RDI_CropView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickCropFreeHandTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG of the given size, red on the left half and blue on the right, with an EXIF orientation. */
    static File photo(File file, int w, int h, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Copies w/2*h blue pixels into the right half, starting at column w/2. For 1920 by 960
        // that is columns 960 to 1919.
        bitmap.setPixels(blue(w / 2 * h), 0, w / 2, w / 2, 0, w / 2, h);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The orientation is set after compressing, because compress writes no EXIF.
        // saveAttributes then rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static int[] blue(int n) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, Color.BLUE);
        return pixels;
    }

    /** Opens the screen that the picker's result starts, after handing it the result. */
    static <T extends Activity> T answer(Activity picker, Intent data) {
        // Takes the queued for-result request, delivers RESULT_OK with the given data, and then
        // opens the screen that the result started. The 500 ms idle lets delayed posts on the new
        // screen run.
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
        T next = Flow.next(picker);
        Flow.idle(500);
        return next;
    }

    /** Home's start, then the gallery with a 1920x960 picture turned 90 degrees by EXIF. */
    static RDI_Crop_Image cropScreen() throws IOException {
        RDI_SelectImage select = Flow.tap(Flow.home(), R.id.img_start);
        File file = photo(new File(Environment.getExternalStorageDirectory(), "picked.jpg"), 1920, 960,
                ExifInterface.ORIENTATION_ROTATE_90);
        select.findViewById(R.id.img_gallery).performClick();
        return answer(select, new Intent().setData(Uri.fromFile(file)));
    }

    static RDI_Free_hand freeHandScreen() throws IOException {
        RDI_Crop_Image crop = cropScreen();
        // btn_1 is the 1:1 ratio, so the free-hand screen gets a square picture.
        crop.findViewById(R.id.btn_1).performClick();
        RDI_FreeHand_Popup popup = Flow.tap(crop, R.id.img_done);
        RDI_Free_hand freeHand = Flow.tap(popup, R.id.img_ok);
        Flow.idle(500);
        return freeHand;
    }

    /** The editor as the free-hand screen's done opens it, with a square traced in the picture. */
    static RDI_Edit editScreen() throws IOException {
        RDI_Free_hand freeHand = freeHandScreen();
        // The traced square runs from one sixth to five sixths of the shorter side. For a 480 side
        // that is 80 to 400.
        int size = Math.min(RDI_Free_hand.cropBmp.getWidth(), RDI_Free_hand.cropBmp.getHeight());
        trace(((RelativeLayout) freeHand.findViewById(R.id.relative_main)).getChildAt(0),
                new int[][]{{size / 6, size / 6}, {size * 5 / 6, size / 6}, {size * 5 / 6, size * 5 / 6}, {size / 6, size * 5 / 6}});
        return Flow.tap(freeHand, R.id.img_done);
    }

    @Test
    public void cameraPhotoReachesCropScreenUpright() throws IOException {
        RDI_SelectImage select = Flow.tap(Flow.home(), R.id.img_start);
        select.findViewById(R.id.img_camera).performClick();
        // The request is peeked rather than taken, so it stays queued for answer to consume.
        ShadowActivity.IntentForResult capture = shadowOf(select).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to a cache file and then copied into the EXTRA_OUTPUT uri, as a
        // camera app would fill it.
        File shot = photo(new File(select.getCacheDir(), "shot.jpg"), 60, 30, ExifInterface.ORIENTATION_ROTATE_90);
        try (OutputStream out = select.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }

        // A camera result carries no data intent, so the screen has to read the output uri itself.
        RDI_Crop_Image crop = answer(select, null);
        // The 60 by 30 shot turned by 90 degrees becomes 30 wide and 60 tall, with no scaling.
        assertEquals(30, RDI_MainActivity.imageBMP.getWidth());
        assertEquals(60, RDI_MainActivity.imageBMP.getHeight());
        assertTrue(RDI_Crop_Image.crop.getHeight() > RDI_Crop_Image.crop.getWidth());
    }

    @Test
    public void galleryPhotoIsScaledToScreenAndTurned() throws IOException {
        RDI_Crop_Image crop = cropScreen();
        // 1920 by 960 turned becomes 960 by 1920, and the asserted size is half of that on each
        // side, 480 by 960.
        assertEquals(480, RDI_MainActivity.imageBMP.getWidth());
        assertEquals(960, RDI_MainActivity.imageBMP.getHeight());
        // turned clockwise: the red left half is now on top
        assertTrue(Color.red(RDI_MainActivity.imageBMP.getPixel(240, 100)) > 200);
        // x 240 is the middle column. A threshold of 200 leaves room for JPEG loss.
        assertTrue(Color.blue(RDI_MainActivity.imageBMP.getPixel(240, 860)) > 200);
        CropImageView view = crop.findViewById(R.id.crop_image);
        // At first the crop window spans the full width of the turned picture.
        assertEquals(RDI_Crop_Image.crop.getWidth(), view.getCroppedImage().getWidth());
    }

    @Test
    public void cropRatiosFreeModeRotationAndDone() throws IOException {
        RDI_Crop_Image crop = cropScreen();
        CropImageView view = crop.findViewById(R.id.crop_image);
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
                R.id.btn_8, R.id.btn_9, R.id.btn_10};
        // Each ratio pairs with the button at the same index, from btn_1 at 1:1 to btn_10 at 16:9.
        int[][] ratios = {{1, 1}, {2, 3}, {3, 4}, {4, 3}, {4, 6}, {6, 4}, {7, 8}, {8, 7}, {9, 16}, {16, 9}};
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            Bitmap cut = view.getCroppedImage();
            int x = ratios[i][0], y = ratios[i][1];
            // Cross-multiplying avoids division, and rounding may miss by less than x+y. For 3:4
            // at 481 by 641: 481*4 - 641*3 = 1, which is under 7.
            assertTrue(x + ":" + y, Math.abs(cut.getWidth() * y - cut.getHeight() * x) < x + y);
            // The window is as large as the ratio allows, so it fills the picture in at least one
            // direction.
            assertTrue(cut.getWidth() == RDI_Crop_Image.crop.getWidth() || cut.getHeight() == RDI_Crop_Image.crop.getHeight());
        }

        crop.findViewById(R.id.img_free).performClick();
        assertEquals(RDI_Crop_Image.crop.getWidth(), view.getCroppedImage().getWidth());
        assertEquals(RDI_Crop_Image.crop.getHeight(), view.getCroppedImage().getHeight());
        // Drags the bottom-right corner pixel 40 left and 60 up. The window's far edge moves from
        // w-1 to w-41, so the cut is w-41 wide and h-61 tall.
        drag(view, RDI_Crop_Image.crop.getWidth() - 1, RDI_Crop_Image.crop.getHeight() - 1, 40, 60);
        assertEquals(RDI_Crop_Image.crop.getWidth() - 41, view.getCroppedImage().getWidth());
        assertEquals(RDI_Crop_Image.crop.getHeight() - 61, view.getCroppedImage().getHeight());

        // Rotation replaces the static field with a new bitmap, so before keeps the old
        // dimensions.
        Bitmap before = RDI_Crop_Image.crop;
        crop.findViewById(R.id.btn_rotate_left).performClick();
        assertEquals(before.getWidth(), RDI_Crop_Image.crop.getHeight());
        crop.findViewById(R.id.btn_rotate_left).performClick();
        // Two left turns make 180 degrees, which two right turns also give, so the pixels must
        // match.
        Bitmap twiceLeft = RDI_Crop_Image.crop;
        crop.findViewById(R.id.btn_rotate_right).performClick();
        crop.findViewById(R.id.btn_rotate_right).performClick();
        crop.findViewById(R.id.btn_rotate_right).performClick();
        crop.findViewById(R.id.btn_rotate_right).performClick();
        // four right turns: back to the start, then twice right
        assertTrue(twiceLeft.sameAs(RDI_Crop_Image.crop));

        crop.findViewById(R.id.btn_1).performClick();
        // Done stores the 1:1 window in cropBitmap and starts the popup.
        crop.findViewById(R.id.img_done).performClick();
        assertEquals(RDI_Crop_Image.cropBitmap.getWidth(), RDI_Crop_Image.cropBitmap.getHeight());
        assertTrue(Flow.next(crop) instanceof RDI_FreeHand_Popup);
    }

    /**
     * One finger goes down at (x, y), moves in four quarter steps, and lifts at (x-dx, y-dy). The
     * event times run from 0 to 5 ms.
     */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t + i, MotionEvent.ACTION_MOVE, x - dx * i / 4, y - dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 5, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
    }

    @Test
    public void popupOpensFreeHand() throws IOException {
        assertTrue(freeHandScreen() instanceof RDI_Free_hand);
    }

    @Test
    public void freeHandKeepsInsideOfOutline() throws IOException {
        RDI_Free_hand freeHand = freeHandScreen();
        RelativeLayout main = freeHand.findViewById(R.id.relative_main);
        // Child 0 of relative_main receives the outline. After reset it must be a fresh
        // RDI_CropView.
        View cropView = main.getChildAt(0);
        Bitmap picture = RDI_Free_hand.cropBmp;
        int size = Math.min(picture.getWidth(), picture.getHeight());
        // The outline runs from a third of the shorter side to two pixels short of its end. With a
        // side of 300 that is 100 to 298, with the middle at 199.
        int a = size / 3, b = size - 2;
        trace(cropView, new int[][]{{a, a}, {b, a}, {b, b}, {a, b}});

        freeHand.findViewById(R.id.img_done).performClick();
        Bitmap cut = RDI_Utill.finalBmp;
        int mid = (a + b) / 2;
        // A pixel inside the outline must keep its exact colour, while one near the corner outside
        // it must be fully transparent.
        assertEquals(picture.getPixel(mid, mid), cut.getPixel(mid, mid));
        assertEquals(0, Color.alpha(cut.getPixel(a / 4, a / 4)));
        assertTrue(Flow.next(freeHand) instanceof RDI_Edit);

        freeHand.findViewById(R.id.img_reset).performClick();
        // Reset empties the static points list shared by the crop view.
        assertEquals(0, RDI_CropView.points.size());
        assertTrue(main.getChildAt(0) instanceof RDI_CropView);
        // Back from the cutter starts the popup again.
        freeHand.onBackPressed();
        assertTrue(Flow.next(freeHand) instanceof RDI_FreeHand_Popup);
    }

    @Test
    public void freeHandFitsPortraitPictureAndCutsOnlyTheOutline() throws IOException {
        // Without btn_1 the crop keeps the whole 480 by 960 window, so the picture is portrait.
        RDI_FreeHand_Popup popup = Flow.tap(cropScreen(), R.id.img_done);
        RDI_Free_hand freeHand = Flow.tap(popup, R.id.img_ok);
        Flow.idle(500);
        RelativeLayout main = freeHand.findViewById(R.id.relative_main);
        Bitmap picture = RDI_Free_hand.cropBmp;
        // The container's height must match the picture's height both before and after reset.
        assertEquals(picture.getHeight(), main.getLayoutParams().height);
        freeHand.findViewById(R.id.img_reset).performClick();
        assertEquals(picture.getHeight(), main.getLayoutParams().height);

        // four points, lifted before the outline closes
        int a = picture.getWidth() / 3, b = picture.getWidth() - 2;
        int[][] points = {{a, a}, {b, a}, {b, b}, {a, b}};
        for (int i = 0; i < points.length; i++) {
            // The finger lifts at the fourth corner and never returns to the first, so the outline
            // is left open.
            main.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        freeHand.findViewById(R.id.img_done).performClick();
        Bitmap cut = RDI_Utill.finalBmp;
        assertTrue(Color.alpha(cut.getPixel((a + b) / 2, (a + b) / 2)) > 0);
        // between the screen's corner and the outline's left side: at most the soft edge's faint tail
        assertTrue(Color.alpha(cut.getPixel(2 * a / 3, (a + b) / 3)) < 16);
        // the soft edge fades alike on the left and top sides of the square
        int left = Color.alpha(cut.getPixel(a + 2, (a + b) / 2)), top = Color.alpha(cut.getPixel((a + b) / 2, a + 2));
        // The soft edge may differ by at most two alpha levels between the left and top sides.
        assertTrue(left + " " + top, Math.abs(left - top) <= 2);
    }

    /** Draws a closed outline through the corners with one finger, ten steps a side. */
    static void trace(View view, int[][] corners) {
        // The last of the ten steps on the final side is an up at the first corner, which closes
        // the outline. All events share time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int c = 0; c < corners.length; c++) {
            int[] from = corners[c], to = corners[(c + 1) % corners.length];
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 10 && c == corners.length - 1 ? MotionEvent.ACTION_UP
                        : MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10f, from[1] + (to[1] - from[1]) * i / 10f, 0));
            }
        }
    }
}
