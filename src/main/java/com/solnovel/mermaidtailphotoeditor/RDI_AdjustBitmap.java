package com.solnovel.mermaidtailphotoeditor;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * Decoding and EXIF rotation of picked photos.
 */
public class RDI_AdjustBitmap {

    /**
     * Decodes the file sampled down by a power of two to no less than about w x h.
     */
    public static Bitmap decodeFile(File file, int w, int h) {
        return BitmapUtils.getSampledBitmap(file.getAbsolutePath(), w, h);
    }

    /**
     * Turns the bitmap by the file's EXIF orientation (90, 180 or 270); any other orientation, or
     * a file without EXIF, leaves it unchanged.
     */
    public static Bitmap adjustImageOrientation(File file, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        return degree == 0 ? bitmap : RDI_SelectImage.rotate(bitmap, degree);
    }
}
