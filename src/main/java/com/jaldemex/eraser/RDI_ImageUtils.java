package com.jaldemex.eraser;

import android.graphics.Bitmap;

public class RDI_ImageUtils {

    /**
     * Scales the bitmap to the largest size that fits inside w x h with its aspect ratio kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
