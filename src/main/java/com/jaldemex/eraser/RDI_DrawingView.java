/*
 * Keeps two ARGB_8888 copies of a picture: a fixed one that restore samples through a shader, and
 * a mutable one that every edit draws into through editCanvas and that onDraw shows at one pixel
 * per view pixel. setEdited is the only place the mutable bitmap is swapped, so loading, undo and
 * redo all rebuild the canvas and redraw through it. History is kept as whole bitmaps on two
 * stacks: the touch down of each editing gesture pushes a copy and empties redo, then later moves
 * draw into the same bitmap. Until setImageBitmap runs, touches are refused and nothing is drawn.
 */
package com.jaldemex.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws an editable copy of an image. While touch-clear is on, a touch acts at the point `offset`
 * pixels above the finger: mode 1 erases the brush circle along the stroke, mode 2 erases the
 * pixels connected to the touched one whose colour is within the threshold of its colour, mode 4
 * paints the original pixels back; other modes change nothing. Each stroke or auto-erase touch is
 * one step that undo takes back and redo puts back.
 */
public class RDI_DrawingView extends View {
    /**
     * Any other value, such as 0 or 3, still shows the brush ring but changes no pixels.
     */
    private static final int ERASE = 1, AUTO_ERASE = 2, RESTORE = 4;

    private Bitmap original, edited;
    private Canvas editCanvas;
    /**
     * Each entry is a whole bitmap taken on a touch down, newest on top.
     */
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    /**
     * Emptied by every new editing touch down, so redo only follows undo.
     */
    private final ArrayDeque<Bitmap> redoSteps = new ArrayDeque<>();
    private boolean touchClear;
    /**
     * radius is in bitmap pixels; threshold is the per-channel distance, 0 to 255, that auto-erase
     * accepts.
     */
    private int mode, radius = 10, offset, threshold = 10;
    private float lastX, lastY;
    /**
     * True only from touch down to up or cancel, so the ring shows while a finger is down.
     */
    private boolean brushShown;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RDI_DrawingView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        setEdited(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
    }

    public void enableTouchClear(boolean touchClear) {
        this.touchClear = touchClear;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undoChange() {
        if (!undoSteps.isEmpty()) {
            // Pushed without copying: the next edit draws into the popped bitmap, and its own
            // touch down pushes a fresh copy first.
            redoSteps.push(edited);
            setEdited(undoSteps.pop());
        }
    }

    public void redoChange() {
        if (!redoSteps.isEmpty()) {
            undoSteps.push(edited);
            setEdited(redoSteps.pop());
        }
    }

    public Bitmap getFinalBitmap() {
        return edited;
    }

    private void setEdited(Bitmap bitmap) {
        edited = bitmap;
        editCanvas = new Canvas(edited);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (edited == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // View size equals bitmap size, so touch coordinates index the bitmap directly.
            setMeasuredDimension(edited.getWidth(), edited.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (edited == null) {
            return;
        }
        canvas.drawBitmap(edited, 0, 0, null);
        // Drawn on the screen canvas only, so the ring never reaches the bitmap.
        if (touchClear && brushShown && mode != AUTO_ERASE) {
            canvas.drawCircle(lastX, lastY, radius, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchClear || edited == null) {
            return false;
        }
        boolean changes = mode == ERASE || mode == AUTO_ERASE || mode == RESTORE;
        // With offset 200, a finger at y 500 acts on row 300.
        float x = event.getX(), y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (changes) {
                    // Taken before the first change, so one undo removes the whole stroke.
                    undoSteps.push(edited.copy(Bitmap.Config.ARGB_8888, true));
                    redoSteps.clear();
                }
                if (mode == AUTO_ERASE) {
                    autoErase((int) x, (int) y);
                } else {
                    stroke(x, y, x, y);
                }
                brushShown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != AUTO_ERASE) {
                    // Each move continues from the last point, so fast moves leave no gaps.
                    stroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                brushShown = false;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Erases, or paints the original back, under a brush moved from one point to the other. */
    private void stroke(float fromX, float fromY, float toX, float toY) {
        if (mode != ERASE && mode != RESTORE) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Line width twice the radius with round caps matches the end circles.
        paint.setStrokeWidth(radius * 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mode == ERASE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // The shader reads the original at the same coordinates and SRC copies it over, alpha
            // included.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        editCanvas.drawCircle(fromX, fromY, radius, paint);
        editCanvas.drawLine(fromX, fromY, toX, toY, paint);
        editCanvas.drawCircle(toX, toY, radius, paint);
    }

    /** Clears the pixels connected to (x, y) whose colour is within the threshold of its colour. */
    private void autoErase(int x, int y) {
        int w = edited.getWidth(), h = edited.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        edited.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Pixels are cleared when pushed and cleared ones are skipped, so each is pushed at most
        // once and w*h entries suffice.
        int[] stack = new int[w * h];
        int size = 0;
        stack[size++] = y * w + x;
        // Neighbours are compared with the saved seed colour, not with each other, so the fill
        // cannot drift along a gradual shade.
        pixels[y * w + x] = Color.TRANSPARENT;
        while (size > 0) {
            int at = stack[--size];
            int px = at % w, py = at / w;
            // -1 marks a side past the edge, so the fill never wraps from a row's end to the next
            // row.
            int[] next = {px > 0 ? at - 1 : -1, px < w - 1 ? at + 1 : -1, py > 0 ? at - w : -1, py < h - 1 ? at + w : -1};
            for (int n : next) {
                if (n >= 0 && Color.alpha(pixels[n]) != 0 && near(pixels[n], seed)) {
                    pixels[n] = Color.TRANSPARENT;
                    stack[size++] = n;
                }
            }
        }
        edited.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private boolean near(int a, int b) {
        // Alpha is ignored. With threshold 10, 200/100/50 is near 208/95/60 but not near
        // 211/100/50.
        return Math.abs(Color.red(a) - Color.red(b)) <= threshold
                && Math.abs(Color.green(a) - Color.green(b)) <= threshold
                && Math.abs(Color.blue(a) - Color.blue(b)) <= threshold;
    }
}
