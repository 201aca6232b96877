package com.solnovel.mermaidtailphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Walks the app as a user does: from the launcher intent, screen by screen. */
final class Flow {
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private Flow() {
    }

    /** The screen that the manifest's launcher intent opens. */
    static Activity launch() {
        // One class loader serves all tests of a class, and FileProvider keeps its roots in a static
        // cache: drop the previous test's storage folder.
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controllers.clear();
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Opens the screen that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            T activity = controller.get();
            controllers.put(activity, controller);
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and opens the screen that the tap started. */
    static <T extends Activity> T tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Opens the screen that was started last; a screen that finished is closed first, as the system does. */
    static <T extends Activity> T next(Activity from) {
        if (from.isFinishing() && controllers.containsKey(from)) {
            controllers.remove(from).pause().stop().destroy();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        }
        return open(intent);
    }

    /** Lets the main looper run the posts that are due within the next millis. */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, for background work that posts back. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    /** Lays the list out around the item and taps it. */
    static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A gesture: each step gives every finger's x and y; the fingers move in all steps but the last. */
    static void gesture(View view, float[]... steps) {
        int fingers = steps[0].length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        for (int s = 0; s < steps.length; s++) {
            int[] actions = s == 0 ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8}
                    : s == steps.length - 1 ? new int[]{MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP}
                    : new int[]{MotionEvent.ACTION_MOVE};
            for (int action : actions) {
                int count = fingers == 1 || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : fingers;
                MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
                for (int i = 0; i < count; i++) {
                    at[i] = new MotionEvent.PointerCoords();
                    at[i].x = steps[s][2 * i];
                    at[i].y = steps[s][2 * i + 1];
                }
                if (fingers == 1 && (action & 0xff) >= MotionEvent.ACTION_POINTER_DOWN) {
                    continue;
                }
                view.dispatchTouchEvent(MotionEvent.obtain(0, s, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
    }

    static RDI_MainActivity home() {
        return tap(launch(), R.id.img_start);
    }
}
