package com.solnovel.mermaidtailphotoeditor;

import android.graphics.Bitmap;

/**
 * Bitmaps handed from screen to screen: finalBmp is the free-hand cut-out that the editor and the
 * eraser work on, DrawBmp the last snapshot of the composition.
 */
public class RDI_Utill {
    public static Bitmap finalBmp;
    public static Bitmap DrawBmp;
}
