/*
 * Robolectric tests cover the save path: the edit screen saves its composition as a JPEG and opens
 * the image editor for a result, and that editor then applies filters, saves and hands a path on
 * to the share screen and the creations list. Every test starts with editor(), which stores the
 * editor's start request in editorRequest. save() and the file checks read that field, so they
 * work only after editor() has run in the same test.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveFilterShareTest {
    private RDI_Edit edit;
    /**
     * Set by editor() from the request the edit screen started; its extras name the snapshot
     * ("file_path") and the filtered output ("extra_output").
     */
    private Intent editorRequest;

    /** The composition, with an overlay chosen, saved by done; returns the editor it opens. */
    private EditImageActivity editor() throws Exception {
        edit = PickCropFreeHandTest.editScreen();
        edit.setBike(0);
        edit.findViewById(R.id.img_done).performClick();
        // peek reads the queued request without removing it.
        ShadowActivity.IntentForResult request = shadowOf(edit).peekNextStartedActivityForResult();
        editorRequest = request.intent;
        return Flow.next(edit);
    }

    /**
     * Compares only red, green and blue, each within a strict 12, because JPEG encoding shifts
     * pixels slightly; alpha is ignored. For example, red 200 against 190 passes, but 200 against
     * 188 fails.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static Bitmap shown(Activity editor) {
        // Assumes the editor's main image holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.main_image)).getDrawable()).getBitmap();
    }

    private static void tapFilter(Activity editor, int position) {
        Flow.tapItem((RecyclerView) editor.findViewById(R.id.filter_list), position);
    }

    /** Saves in the editor, hands the result to RDI_Edit and opens the share screen that it starts. */
    private RDI_ShareImageActivity save(Activity editor) {
        editor.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Replays the editor's result into the edit screen under the same request intent, as if
        // the editor had returned to it.
        shadowOf(edit).receiveResult(editorRequest, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return Flow.next(edit);
    }

    @Test
    public void doneWritesTheCanvasAndOpensTheEditor() throws Exception {
        EditImageActivity editor = editor();
        File saved = new File(editorRequest.getStringExtra("file_path"));
        // The snapshot must sit directly in the app folder under external storage and be named
        // Out_ followed by digits and .jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.app_folder)), saved.getParentFile());
        assertTrue(saved.getName().matches("Out_\\d+\\.jpg"));

        View canvas = edit.findViewById(R.id.relative_main);
        // Drawing the view again gives the reference pixels to compare with the decoded JPEG. The
        // sample point (300, 300) needs the view to be at least 301 pixels on each side, or
        // getPixel throws.
        Bitmap expected = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(expected));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        for (int[] p : new int[][]{{3, 3}, {160, 160}, {100, 60}, {300, 300}}) {
            assertTrue(near(expected.getPixel(p[0], p[1]), jpeg.getPixel(p[0], p[1])));
        }
        // The editor must show the saved snapshot, not some other bitmap.
        assertTrue(near(jpeg.getPixel(160, 160), shown(editor).getPixel(160, 160)));
    }

    @Test
    public void filtersChangeTheShownPixelsAndOriginalRestoresThem() throws Exception {
        EditImageActivity editor = editor();
        Bitmap original = shown(editor);
        int x = 160, y = 160, before = original.getPixel(x, y);
        tapFilter(editor, 1);
        int grey = shown(editor).getPixel(x, y);
        // List position 1 must give equal red, green and blue at the sampled pixel, which is a
        // grey result.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        tapFilter(editor, 3);
        int negative = shown(editor).getPixel(x, y);
        // Position 3 must invert red and blue within 1; green is not checked.
        assertEquals(255 - Color.red(before), Color.red(negative), 1);
        assertEquals(255 - Color.blue(before), Color.blue(negative), 1);
        tapFilter(editor, 0);
        // Position 0 must restore the exact pixel, so near() is not used here.
        assertEquals(before, shown(editor).getPixel(x, y));
    }

    @Test
    public void saveWithFilterSharesTheEditedFileAndDropsTheSnapshot() throws Exception {
        EditImageActivity editor = editor();
        File snapshot = new File(editorRequest.getStringExtra("file_path"));
        File output = new File(editorRequest.getStringExtra("extra_output"));
        // With a filter applied, the share screen gets the extra_output path, and the unfiltered
        // snapshot is deleted.
        tapFilter(editor, 3);
        RDI_ShareImageActivity share = save(editor);
        assertEquals(output.getPath(), share.getIntent().getStringExtra("path"));
        assertTrue(output.exists());
        assertFalse(snapshot.exists());
    }

    @Test
    public void saveWithoutFilterSharesTheSnapshot() throws Exception {
        EditImageActivity editor = editor();
        File snapshot = new File(editorRequest.getStringExtra("file_path"));
        RDI_ShareImageActivity share = save(editor);
        assertEquals(snapshot.getPath(), share.getIntent().getStringExtra("path"));
        assertTrue(snapshot.exists());
        // With no filter, nothing is written to extra_output.
        assertFalse(new File(editorRequest.getStringExtra("extra_output")).exists());

        share.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser that wraps the send intent, so the stream URI is read
        // from the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(snapshot.getName(), uri.getLastPathSegment());
    }

    @Test
    public void savedPictureComesFirstInMyCreation() throws Exception {
        // The count of 2 below holds only if this folder is the one the save writes into and it
        // holds nothing else. Setting older's timestamp a minute back puts the new save first when
        // the list is ordered newest first.
        File folder = new File(Environment.getExternalStorageDirectory(), "TailPhotoEditor");
        folder.mkdirs();
        File older = new File(folder, "older.jpg");
        older.createNewFile();
        older.setLastModified(System.currentTimeMillis() - 60000);

        RDI_ShareImageActivity share = save(editor());
        RDI_MainActivity home = Flow.tap(share, R.id.img_home);
        RDI_MyCreationActivity creation = Flow.tap(home, R.id.img_creation);
        // arr_lst1 is static and is read only after the list's adapter is set.
        Flow.waitFor(() -> ((RecyclerView) creation.findViewById(R.id.rcv_creation)).getAdapter() != null);
        assertEquals(2, RDI_MyCreationActivity.arr_lst1.size());
        assertEquals(share.getIntent().getStringExtra("path"), RDI_MyCreationActivity.arr_lst1.get(0));
    }
}
