/*
 * Robolectric tests of the composing screen from PickCropFreeHandTest.editScreen and the eraser
 * screen it opens, driven with Flow's tap, gesture and waitFor helpers. They check background and
 * overlay choices, which view a drag or pinch moves in each mode, flipping, erasing with undo and
 * redo, auto-erase and restore, and the result the eraser screen returns. Pixel checks are placed
 * around the centre of the picture's opaque part.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldemex.eraser.RDI_DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Casts the drawable, so it expects the view to hold a bitmap drawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void thumbnailsChooseBackgroundAndOverlay() throws IOException {
        RDI_Edit edit = PickCropFreeHandTest.editScreen();
        View canvas = edit.findViewById(R.id.relative_main);
        Flow.tapItem((RecyclerView) edit.findViewById(R.id.rcv_bg), 3);
        // Background position 3 is expected as bg_03, while overlay position 18 below is expected
        // as bike_19.
        assertEquals(R.drawable.bg_03, shadowOf(canvas.getBackground()).getCreatedFromResId());

        edit.findViewById(R.id.btn_bike).performClick();
        Flow.tapItem((RecyclerView) edit.findViewById(R.id.rcv_bike), 18);
        assertEquals(R.drawable.bike_19, shadowOf(((ImageView) edit.findViewById(R.id.img_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoAndOverlayModesMoveAndPinchTheirOwnView() throws IOException {
        RDI_Edit edit = PickCropFreeHandTest.editScreen();
        View canvas = edit.findViewById(R.id.relative_main);
        View photo = edit.findViewById(R.id.img_main), overlay = edit.findViewById(R.id.img_bg);
        // The expected 20,10 is the step from the first point to the second; the third point adds
        // nothing.
        Flow.gesture(canvas, new float[]{100, 100}, new float[]{120, 110}, new float[]{140, 130});
        assertEquals(20, photo.getTranslationX(), 0.5);
        assertEquals(10, photo.getTranslationY(), 0.5);
        assertEquals(0, overlay.getTranslationX(), 0);

        // After this the gestures go to the overlay, and the photo keeps its 20.
        edit.findViewById(R.id.layout_bike).performClick();
        Flow.gesture(canvas, new float[]{100, 100}, new float[]{90, 100}, new float[]{80, 100});
        assertEquals(-10, overlay.getTranslationX(), 0.5);
        assertEquals(20, photo.getTranslationX(), 0.5);

        // Fingers 40 apart move to 60 apart, so the overlay is expected at 60/40 = 1.5 while the
        // photo stays at 1.
        Flow.gesture(canvas, new float[]{100, 100, 140, 100}, new float[]{90, 100, 150, 100}, new float[]{80, 100, 160, 100});
        assertEquals(1.5, overlay.getScaleX(), 0.01);
        assertEquals(1, photo.getScaleX(), 0);
    }

    @Test
    public void flipMirrorsThePhoto() throws IOException {
        RDI_Edit edit = PickCropFreeHandTest.editScreen();
        // The earlier bitmap's pixel at x is compared with the later one's at w-1-x, e.g. x 5
        // against w-6.
        Bitmap before = RDI_Utill.finalBmp;
        edit.findViewById(R.id.btn_flip).performClick();
        Bitmap after = RDI_Utill.finalBmp;
        int w = before.getWidth();
        for (int[] p : new int[][]{{5, 5}, {w / 2 - 30, 200}, {w / 3, 150}}) {
            assertEquals(before.getPixel(p[0], p[1]), after.getPixel(w - 1 - p[0], p[1]));
        }
        // The mirrored bitmap must be the very object the photo view shows.
        assertSame(after, shown((ImageView) edit.findViewById(R.id.img_main)));
    }

    private static RDI_DrawingView drawing(Activity erase) {
        return (RDI_DrawingView) ((ViewGroup) erase.findViewById(R.id.main_rel)).getChildAt(1);
    }

    /** The centre of the opaque part of the bitmap. */
    private static int[] middle(Bitmap bitmap) {
        // Bounds start inverted, left at the width and right at 0, so unions of opaque pixels draw
        // them in from both sides.
        Rect opaque = new Rect(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    opaque.union(x, y);
                }
            }
        }
        return new int[]{opaque.centerX(), opaque.centerY()};
    }

    @Test
    public void eraserStrokeUndoAndRedo() throws Exception {
        RDI_EraseActivity erase = Flow.tap(PickCropFreeHandTest.editScreen(), R.id.btn_eraser);
        RDI_DrawingView view = drawing(erase);
        // A frozen copy, since the view goes on drawing into its own bitmap.
        Bitmap start = view.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
        int[] m = middle(start);
        erase.findViewById(R.id.img_eraser).performClick();
        int offset = view.getOffset();
        // Choosing the eraser sets the offset to 200, so each touch is given offset rows below the
        // spot meant.
        assertEquals(200, offset);
        Flow.gesture(view, new float[]{m[0] - 10, m[1] + offset}, new float[]{m[0] + 10, m[1] + offset}, new float[]{m[0] + 10, m[1] + offset});
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(m[0], m[1])));
        // 36 right of m, 26 past the stroke's end, is cleared, while points 32 out from the stroke
        // below and to the right stay, so the brush reaches past 26 but not 32 pixels.
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(m[0] + 10 + 26, m[1])));
        assertEquals(start.getPixel(m[0], m[1] + 28 + 4), view.getFinalBitmap().getPixel(m[0], m[1] + 28 + 4));
        assertEquals(start.getPixel(m[0] + 10 + 32, m[1]), view.getFinalBitmap().getPixel(m[0] + 10 + 32, m[1]));

        // undo and redo run on the main thread, handed there from a thread of their own
        erase.findViewById(R.id.iv_Undo).performClick();
        // Undo must give back exactly the copy taken before the stroke.
        Flow.waitFor(() -> start.sameAs(view.getFinalBitmap()));
        erase.findViewById(R.id.iv_Redo).performClick();
        Flow.waitFor(() -> Color.alpha(view.getFinalBitmap().getPixel(m[0], m[1])) == 0);
    }

    @Test
    public void autoEraseStopsAtOtherColourAndRestorePaintsBack() throws IOException {
        RDI_EraseActivity erase = Flow.tap(PickCropFreeHandTest.editScreen(), R.id.btn_eraser);
        RDI_DrawingView view = drawing(erase);
        Bitmap start = view.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
        int[] m = middle(start);
        // The rows 20 above and 20 below the centre are expected red and blue.
        int red = m[1] - 20, blue = m[1] + 20;
        assertTrue(Color.red(start.getPixel(m[0], red)) > 200 && Color.blue(start.getPixel(m[0], blue)) > 200);

        erase.findViewById(R.id.img_autoeraser).performClick();
        // Down and up at one point; auto-erase works on the down alone.
        Flow.gesture(view, new float[]{m[0], red + view.getOffset()}, new float[]{m[0], red + view.getOffset()});
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(m[0], red)));
        // A point 40 right and 30 up also clears, so the fill spreads over the red region, while
        // the blue pixel stays.
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(m[0] + 40, red - 30)));
        assertEquals(start.getPixel(m[0], blue), view.getFinalBitmap().getPixel(m[0], blue));

        erase.findViewById(R.id.img_restore).performClick();
        // Restore at the same spot paints the original red pixel back.
        Flow.gesture(view, new float[]{m[0], red + view.getOffset()}, new float[]{m[0], red + view.getOffset()});
        assertEquals(start.getPixel(m[0], red), view.getFinalBitmap().getPixel(m[0], red));
    }

    @Test
    public void eraserSaveComesBackAndBackKeepsThePhoto() throws IOException {
        RDI_Edit edit = PickCropFreeHandTest.editScreen();
        ImageView photo = edit.findViewById(R.id.img_main);
        Bitmap before = shown(photo);
        RDI_EraseActivity erase = Flow.tap(edit, R.id.btn_eraser);
        erase.findViewById(R.id.iv_Back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(erase).getResultCode());
        // A cancelled erase leaves the very same bitmap in the photo view.
        shadowOf(edit).receiveResult(erase.getIntent(), Activity.RESULT_CANCELED, null);
        assertSame(before, shown(photo));

        erase = Flow.tap(edit, R.id.btn_eraser);
        RDI_DrawingView view = drawing(erase);
        int[] m = middle(view.getFinalBitmap());
        erase.findViewById(R.id.img_eraser).performClick();
        Flow.gesture(view, new float[]{m[0], m[1] + view.getOffset()}, new float[]{m[0], m[1] + view.getOffset()});
        erase.findViewById(R.id.iv_save).performClick();
        assertTrue(erase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
        shadowOf(edit).receiveResult(erase.getIntent(), Activity.RESULT_OK, null);
        // After saving, the photo view holds a different bitmap, transparent at the erased centre.
        assertNotEquals(before, shown(photo));
        assertEquals(0, Color.alpha(shown(photo).getPixel(m[0], m[1])));
    }
}
