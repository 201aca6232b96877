/*
 * Stand-in for the ad-consent library (served by no registry reachable here). With no ad server
 * there is no consent to ask for: it hands out a plain ad request.
 */
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
