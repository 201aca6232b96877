/*
 * Small working replacement for the cropper library's CropImageView, which no reachable registry
 * serves. It shows the bitmap fitted to the view with a crop window over it. The window starts as
 * the whole image; a fixed ratio makes it the largest centred window of that ratio. Dragging inside
 * the window moves it, dragging a corner resizes it (keeping the ratio while it is fixed), always
 * inside the image. getCroppedImage returns the image's pixels under the window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private static final int CORNER_TOUCH = 24;
    private static final int MIN_SIZE = 8;

    private Bitmap bitmap;
    /** The crop window, in the bitmap's own pixels. */
    private final Rect window = new Rect();
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    /** -1 no drag, 0 move, 1..4 the corner held: top-left, top-right, bottom-right, bottom-left. */
    private int dragMode = -1;
    private float lastX, lastY;
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetWindow();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        setFixedAspectRatio(true);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || window.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    private void resetWindow() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        window.set(left, top, left + w, top + h);
        invalidate();
    }

    /** Where the fitted bitmap lies in the view. */
    private RectF imageBounds() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF image = imageBounds();
        float scale = image.width() / bitmap.getWidth();
        canvas.drawBitmap(bitmap, null, image, null);
        RectF win = new RectF(image.left + window.left * scale, image.top + window.top * scale,
                image.left + window.right * scale, image.top + window.bottom * scale);
        canvas.drawRect(image.left, image.top, image.right, win.top, shade);
        canvas.drawRect(image.left, win.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, win.top, win.left, win.bottom, shade);
        canvas.drawRect(win.right, win.top, image.right, win.bottom, shade);
        canvas.drawRect(win, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        RectF image = imageBounds();
        float scale = image.width() / bitmap.getWidth();
        float x = (event.getX() - image.left) / scale, y = (event.getY() - image.top) / scale;
        // Only the four corners and the inside of the window react to a drag here; the library's
        // crop window can also be resized by dragging any of its four edges.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = -1;
                float reach = CORNER_TOUCH / scale;
                int[][] corners = {{window.left, window.top}, {window.right, window.top},
                        {window.right, window.bottom}, {window.left, window.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                        dragMode = i + 1;
                    }
                }
                if (dragMode < 0 && window.contains((int) x, (int) y)) {
                    dragMode = 0;
                }
                lastX = x;
                lastY = y;
                return dragMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    int dx = Math.round(x - lastX), dy = Math.round(y - lastY);
                    dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, dx));
                    dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, dy));
                    window.offset(dx, dy);
                    lastX += dx;
                    lastY += dy;
                } else if (dragMode > 0) {
                    resizeTo(Math.round(x), Math.round(y));
                }
                invalidate();
                return true;
            default:
                dragMode = -1;
                return true;
        }
    }

    /** Moves the held corner towards (x, y); the opposite corner stays where it is. */
    private void resizeTo(int x, int y) {
        boolean leftHeld = dragMode == 1 || dragMode == 4, topHeld = dragMode == 1 || dragMode == 2;
        int anchorX = leftHeld ? window.right : window.left;
        int anchorY = topHeld ? window.bottom : window.top;
        int maxW = leftHeld ? anchorX : bitmap.getWidth() - anchorX;
        int maxH = topHeld ? anchorY : bitmap.getHeight() - anchorY;
        int w = Math.max(MIN_SIZE, Math.min(maxW, leftHeld ? anchorX - x : x - anchorX));
        int h = Math.max(MIN_SIZE, Math.min(maxH, topHeld ? anchorY - y : y - anchorY));
        if (fixedAspectRatio) {
            h = w * aspectY / aspectX;
            if (h > maxH) {
                h = maxH;
                w = h * aspectX / aspectY;
            }
        }
        int left = leftHeld ? anchorX - w : anchorX, top = topHeld ? anchorY - h : anchorY;
        window.set(left, top, left + w, top + h);
    }
}
