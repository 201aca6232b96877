/*
 * Shrinks a bitmap to 40% of each side and blurs it with RenderScript's intrinsic Gaussian blur,
 * returning the smaller blurred bitmap; each call creates and destroys its own RenderScript
 * context.
 */
package com.jaldemex.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RDI_BlurBuilder {
  public static final float BLUR_RADIUS = 7.5f;
  public static final float BITMAP_SCALE = 0.4f;

  public static Bitmap blur(Context context, Bitmap source, float radius) {
    // With BITMAP_SCALE 0.4, a 1000x501 source becomes 400x200, since 501 * 0.4 = 200.4 rounds to
    // 200.
    int scaleWidth = Math.round(source.getWidth() * BITMAP_SCALE);
    int scaleHeight = Math.round(source.getHeight() * BITMAP_SCALE);

    Bitmap outputBitmap = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, false);
    Bitmap resultBitmap = Bitmap.createBitmap(outputBitmap);

    RenderScript rs = RenderScript.create(context);
    ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

    Allocation inputAlloc = Allocation.createFromBitmap(rs, outputBitmap);
    Allocation outputAlloc = Allocation.createFromBitmap(rs, resultBitmap);

    // ScriptIntrinsicBlur accepts radii above 0 and up to 25; values outside that range throw.
    intrinsicBlur.setRadius(radius);
    intrinsicBlur.setInput(inputAlloc);
    intrinsicBlur.forEach(outputAlloc);

    // Copies the blurred pixels back into resultBitmap before the allocations and context are
    // destroyed.
    outputAlloc.copyTo(resultBitmap);
    inputAlloc.destroy();
    outputAlloc.destroy();
    intrinsicBlur.destroy();
    rs.destroy();

    return resultBitmap;
  }
}
