package com.solnovel.mermaidtailphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** Walks the app as a user does: from the launcher intent, screen by screen. */
final class Flow {
    private Flow() {
    }

    /** The screen that the manifest's launcher intent opens. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Opens the screen that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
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

    static <T extends Activity> T next(Activity from) {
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

    static RDI_MainActivity home() {
        return tap(launch(), R.id.img_start);
    }
}
