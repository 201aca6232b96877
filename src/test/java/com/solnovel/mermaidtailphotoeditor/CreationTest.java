/*
 * Exercises the saved-pictures list and the pager opened from it, by walking from the launcher
 * intent through home with Flow. savedPictures seeds the app folder on external storage before the
 * list opens, because the list reads the folder when it starts. It also fills the pictures field
 * in the newest-first order that the assertions expect. Every path then waits for the grid's
 * adapter, since the list fills it from background work that posts back to the main looper.
 * pagerOnSecond taps the second item, and the share, delete and back tests all start from that
 * pager.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    /** Newest first. */
    private final File[] pictures = new File[3];

    /** Three pictures and a text file in the app folder, each modified at another time. */
    private void savedPictures() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "TailPhotoEditor");
        folder.mkdirs();
        // The names are out of alphabetical order and in a different order from their modification
        // times, so sorting by name gives a, b, c and fails, while sorting by time gives b, c, a.
        // The text file checks that non-pictures are left out.
        String[] names = {"b.jpg", "c.jpg", "notes.txt", "a.jpg"};
        long now = System.currentTimeMillis();
        // i counts every name, while p counts only the .jpg files stored in pictures, so the text
        // file leaves no gap.
        for (int i = 0, p = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The text file gets JPEG bytes as well, so the list can only leave it out by its
                // name, not by its content.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each name is one minute older than the one before it: b.jpg is now, c.jpg is 1
            // minute old, notes.txt is 2 and a.jpg is 3, which makes pictures b, c, a.
            file.setLastModified(now - 60000L * i);
            if (names[i].endsWith(".jpg")) {
                pictures[p++] = file;
            }
        }
    }

    /**
     * waitFor polls up to 250 rounds of a 20 ms sleep plus 20 ms of looper time, about five
     * seconds, before it throws.
     */
    private static RDI_MyCreationActivity list() throws InterruptedException {
        RDI_MyCreationActivity list = Flow.tap(Flow.home(), R.id.img_creation);
        RecyclerView grid = list.findViewById(R.id.rcv_creation);
        Flow.waitFor(() -> grid.getAdapter() != null);
        return list;
    }

    private RDI_Creation_View pagerOnSecond() throws Exception {
        savedPictures();
        RDI_MyCreationActivity list = list();
        RecyclerView grid = list.findViewById(R.id.rcv_creation);
        // Position 1 is pictures[1], c.jpg, the middle one by age. Flow.next then opens whatever
        // the tap started.
        Flow.tapItem(grid, 1);
        return Flow.next(list);
    }

    @Test
    public void listShowsPicturesNewestFirstWithImages() throws Exception {
        savedPictures();
        RecyclerView grid = list().findViewById(R.id.rcv_creation);
        // Three and not four, because notes.txt is left out.
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // The list's static arr_lst1 holds the file paths in display order.
            assertEquals(pictures[i].getPath(), RDI_MyCreationActivity.arr_lst1.get(i));
        }
        // The grid is measured and laid out at 1000 by 1000 so its item views exist for
        // getChildAt. This assumes all three items fit in that area.
        Flow.layout(grid);
        for (int i = 0; i < 3; i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.galleryImage);
            // Thumbnails load after layout, so each one is polled until its drawable is set.
            Flow.waitFor(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void pagerOpensOnTappedPictureWithPageHints() throws Exception {
        RDI_Creation_View view = pagerOnSecond();
        ViewPager pager = view.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        Set<String> hints = new HashSet<>();
        // The pager is at item 1 of three, so the current page and its neighbours are every page.
        // The hints are compared as a set because the order of the child views is not fixed.
        for (int i = 0; i < pager.getChildCount(); i++) {
            hints.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_swipe)).getText().toString());
        }
        Set<String> expected = new HashSet<>();
        for (int id : new int[]{R.string.swipe1, R.string.swipe, R.string.swipe2}) {
            expected.add(view.getString(id));
        }
        assertEquals(expected, hints);
    }

    @Test
    public void shareSendsThePicturesContentUri() throws Exception {
        RDI_Creation_View view = pagerOnSecond();
        view.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri comes from the package's ".provider" authority and ends in the file name, here
        // c.jpg.
        assertEquals(view.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(pictures[1].getName(), uri.getLastPathSegment());
    }

    /**
     * Taps delete, answers the latest dialog with the given button, and requires the dialog to
     * close for either answer.
     */
    private static void answerDelete(RDI_Creation_View view, int button) {
        view.findViewById(R.id.img_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAsksAndYesRemovesTheFile() throws Exception {
        RDI_Creation_View view = pagerOnSecond();
        // Answering no must leave the file in place. Only the later yes removes it.
        answerDelete(view, R.id.img_no);
        assertTrue(pictures[1].exists());
        answerDelete(view, R.id.img_yes);
        assertFalse(pictures[1].exists());
        // After a delete the pager starts the list again. The list reloads in the background, so
        // it must be waited for before arr_lst1 is read.
        RDI_MyCreationActivity list = Flow.next(view);
        Flow.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rcv_creation)).getAdapter() != null);
        assertEquals(2, RDI_MyCreationActivity.arr_lst1.size());
        assertFalse(RDI_MyCreationActivity.arr_lst1.contains(pictures[1].getPath()));
    }

    @Test
    public void backGoesFromPagerToListToHome() throws Exception {
        RDI_Creation_View view = pagerOnSecond();
        // Back starts the previous screen, because Flow.next throws when nothing was started. So
        // the pager leads to the list and the list leads to home.
        view.onBackPressed();
        RDI_MyCreationActivity list = Flow.next(view);
        list.onBackPressed();
        assertTrue(Flow.next(list) instanceof RDI_MainActivity);
    }

    @Test
    public void listWithoutFolderIsEmpty() throws Exception {
        // No pictures are seeded here, so the folder is absent. The adapter must still be set, or
        // list() times out, and it must hold zero items.
        RecyclerView grid = list().findViewById(R.id.rcv_creation);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
