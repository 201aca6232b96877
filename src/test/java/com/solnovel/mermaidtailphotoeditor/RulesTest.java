/*
 * Checks the helpers that the screens rely on, including the branches the screen walks don't
 * reach. Each test uses a plain activity built in a field, and JUnit makes a new instance, and so
 * a new activity, for every test. It covers permission requests, path lookup through a fake media
 * provider, sampled decoding and orientation, the eraser view's modes and undo, two-finger
 * rotation, and the editor's back button.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.jaldemex.eraser.RDI_DrawingView;
import com.jaldemex.handler.RDI_RequestPermissionHandler;
import com.jaldemex.multitouch.RDI_Devsoft_MultiTouchListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Rules that the screens rely on, with their other branches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * setup takes the bare activity through create, start and resume, with no layout of its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void permissionsAreAskedOnlyWhenMissing() {
        // An array, so that the anonymous listener can set the flag.
        final boolean[] granted = {false};
        RDI_RequestPermissionHandler.RequestPermissionListener listener = new RDI_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                granted[0] = true;
            }

            @Override
            public void onFailed() {
            }
        };
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With only READ granted, the request must ask for CAMERA alone, keep code 7, and not call
        // onSuccess.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new RDI_RequestPermissionHandler().requestPermission(activity, asked, 7, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(7, request.requestCode);
        assertFalse(granted[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once every permission is granted, onSuccess is called straight away with no new request.
        new RDI_RequestPermissionHandler().requestPermission(activity, asked, 7, listener);
        assertTrue(granted[0]);
    }

    /** A media provider that answers every query with one row whose _data is the uri's last segment. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are the asked projection, and addRow throws when the row's length
            // differs. So this provider only answers single-column queries.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/pictures/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void realPathOfFileAndContentUris() {
        assertEquals("/some/where/x.jpg", RDI_RealPathUtil.getRealPath(activity, Uri.fromFile(new File("/some/where/x.jpg"))));
        Robolectric.buildContentProvider(MediaProvider.class).create("test.media");
        assertEquals("/pictures/42.jpg", RDI_RealPathUtil.getRealPath(activity, Uri.parse("content://test.media/images/42")));
    }

    @Test
    public void sampledDecodeKeepsAtLeastTheAskedSizeAndUprightPhotosStay() throws IOException {
        File file = new File(activity.getCacheDir(), "wide.png");
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Asking for 100 by 70 from 400 by 300 gives 100 by 75, a quarter. An eighth, 50 by 37,
        // would fall below the asked size.
        Bitmap quarter = BitmapUtils.getSampledBitmap(file.getPath(), 100, 70);
        assertEquals(100, quarter.getWidth());
        assertEquals(75, quarter.getHeight());
        // Halving would give 200, which is under 300, so the full 400 width is kept.
        assertEquals(400, RDI_AdjustBitmap.decodeFile(file, 300, 300).getWidth());
        // The PNG has no EXIF turn, so the same bitmap instance comes back.
        assertSame(wide, RDI_AdjustBitmap.adjustImageOrientation(file, wide));
    }

    @Test
    public void drawingModesOffsetAndRedoDroppedByANewStep() {
        RDI_DrawingView view = new RDI_DrawingView(activity);
        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        view.setImageBitmap(green);
        view.enableTouchClear(true);
        view.setRadius(5);
        // An offset of -20 makes the brush act 20 px below the touch: a tap at (50,30) erases
        // (50,50).
        view.setOffset(-20);
        // Modes 0 and 5 must leave the bitmap unchanged for a tap.
        for (int mode : new int[]{0, 5}) {
            view.setMODE(mode);
            // A single finger with two steps gives a down and then an up at the same point. The
            // pointer actions are skipped for one finger.
            Flow.gesture(view, new float[]{50, 30}, new float[]{50, 30});
            assertTrue(green.sameAs(view.getFinalBitmap()));
        }
        view.setMODE(1);
        Flow.gesture(view, new float[]{50, 30}, new float[]{50, 30});
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(50, 50)));
        assertEquals(Color.GREEN, view.getFinalBitmap().getPixel(50, 30));

        // Undo moves the erase onto the redo side. The new stroke at (20,70) then clears (20,90)
        // and drops it, so redo brings nothing back.
        view.undoChange();
        Flow.gesture(view, new float[]{20, 70}, new float[]{20, 70});
        view.redoChange();
        assertEquals(Color.GREEN, view.getFinalBitmap().getPixel(50, 50));
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(20, 90)));
        // The first undo removes the stroke at (20,70). Nothing else is left to undo, so the
        // bitmap is pure green again.
        view.undoChange();
        view.undoChange();
        assertTrue(green.sameAs(view.getFinalBitmap()));
    }

    @Test
    public void twoFingersTurnTheViewByTheirAngle() {
        // The 200 by 200 child sits at the parent's origin, so touches within 200 reach it.
        FrameLayout parent = new FrameLayout(activity);
        View child = new View(activity);
        parent.addView(child, new FrameLayout.LayoutParams(200, 200));
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        child.setOnTouchListener(new RDI_Devsoft_MultiTouchListener());
        // The line between the fingers goes from horizontal, (50,100) to (150,100), to vertical,
        // (100,50) to (100,150), which is a turn of 90 degrees. The spread stays 100, so the scale
        // stays 1. The last step repeats the positions and lifts the fingers.
        Flow.gesture(parent, new float[]{50, 100, 150, 100}, new float[]{100, 50, 100, 150}, new float[]{100, 50, 100, 150});
        assertEquals(90, child.getRotation(), 0.5);
        assertEquals(1, child.getScaleX(), 0.01);
    }

    @Test
    public void editorBackCancelsWithoutWriting() {
        File output = new File(activity.getCacheDir(), "out.jpg");
        // The input file doesn't exist and an output path is given. Back must finish with
        // RESULT_CANCELED and create no output file.
        Intent intent = new Intent(activity, EditImageActivity.class).putExtra("file_path", "/missing.jpg")
                .putExtra("extra_output", output.getPath());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        editor.findViewById(R.id.back_btn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(output.exists());
    }
}
