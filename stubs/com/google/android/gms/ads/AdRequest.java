/*
 * Stand-in for the ad SDK's AdRequest (the SDK is served by no registry reachable here). It carries
 * nothing: there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
