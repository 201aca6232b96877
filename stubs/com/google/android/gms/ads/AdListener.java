/*
 * Stand-in for the ad SDK's AdListener. With no ad server no ad ever shows, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
