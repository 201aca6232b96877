/*
 * Checks the launcher screen and each home button by looking at the intents a tap starts, through
 * Robolectric's shadow activity. Flow.home relaunches and taps start each time, so every call
 * begins on a fresh home screen with Flow's controllers cleared. The store and share links are
 * built from string resources followed by the package name, and the assertions rebuild them the
 * same way.
 */
package com.solnovel.mermaidtailphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startOpensHome() {
        Activity start = Flow.launch();
        assertTrue(start instanceof RDI_Start);
        // Tapping img_start on the start screen opens home and finishes the start screen.
        RDI_MainActivity home = Flow.tap(start, R.id.img_start);
        assertTrue(start.isFinishing());
        assertTrue(home.findViewById(R.id.img_start).isShown());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Home has its own img_start, which opens the picture selection screen.
        assertTrue(Flow.tap(Flow.home(), R.id.img_start) instanceof RDI_SelectImage);
        assertTrue(Flow.tap(Flow.home(), R.id.img_creation) instanceof RDI_MyCreationActivity);
    }

    @Test
    public void shareAppSendsNameLinkAndPackage() {
        RDI_MainActivity home = Flow.home();
        home.findViewById(R.id.img_share_app).performClick();
        // getNextStartedActivity takes the intent off the queue, so each intent can be read only
        // once.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(home.getString(R.string.app_name)));
        // The package name must follow the link text directly, with nothing between them.
        assertTrue(text, text.contains(home.getString(R.string.share_app_link) + home.getPackageName()));
    }

    @Test
    public void rateAppOpensStoreOrToastsWithoutOne() {
        RDI_MainActivity home = Flow.home();
        home.findViewById(R.id.img_rate_app).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(home.getString(R.string.rate_app_link) + home.getPackageName()), view.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent. That forces the second tap into the toast branch.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.img_rate_app).performClick();
        assertEquals(home.getString(R.string.google_play_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensItsUri() {
        RDI_MainActivity home = Flow.home();
        home.findViewById(R.id.img_more_app).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(home.getString(R.string.more)), view.getData());
    }

    @Test
    public void privacyLoadsThePolicyAndBackReturnsHome() {
        RDI_MainActivity home = Flow.home();
        RDI_WebActivity web = Flow.tap(home, R.id.img_privacy);
        // Opening privacy finishes home, so Flow.next closes it before opening the web screen.
        assertTrue(home.isFinishing());
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(web.getString(R.string.privacy_policy), shadowOf(webView).getLastLoadedUrl());
        web.onBackPressed();
        assertTrue(Flow.next(web) instanceof RDI_MainActivity);
    }

    @Test
    public void backFromHomeOpensStart() {
        RDI_MainActivity home = Flow.home();
        // Back on home starts the start screen rather than just closing.
        home.onBackPressed();
        assertTrue(Flow.next(home) instanceof RDI_Start);
    }
}
