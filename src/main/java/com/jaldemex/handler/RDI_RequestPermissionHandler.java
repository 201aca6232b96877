/*
 * Collects the permissions not yet granted and requests only those, under requestCode. When any
 * are missing, the answer comes to the activity's own permission callback, not to this listener;
 * onFailed is not called here.
 */
package com.jaldemex.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are not granted yet; when all of them already are, it reports
 * success at once.
 */
public class RDI_RequestPermissionHandler {

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array counts as all granted.
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
