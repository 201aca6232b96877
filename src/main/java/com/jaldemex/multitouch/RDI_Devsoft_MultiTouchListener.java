package com.jaldemex.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the touched view; two fingers scale it by the change in their distance and
 * rotate it by the change in their angle. Points are taken in the parent's coordinates, so the
 * view's own movement does not feed back into the gesture.
 */
public class RDI_Devsoft_MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] p0 = toParent(view, event, 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = p0[0];
                lastY = p0[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] p1 = toParent(view, event, 1);
                    startDistance = distance(p0, p1);
                    startAngle = angle(p0, p1);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    view.setTranslationX(view.getTranslationX() + p0[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p0[1] - lastY);
                    lastX = p0[0];
                    lastY = p0[1];
                } else if (startDistance > 0) {
                    float[] p1 = toParent(view, event, 1);
                    float scale = startScale * distance(p0, p1) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(p0, p1) - startAngle);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                float[] rest = toParent(view, event, event.getActionIndex() == 0 ? 1 : 0);
                lastX = rest[0];
                lastY = rest[1];
                startDistance = 0;
                break;
        }
        return true;
    }

    private static float[] toParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
