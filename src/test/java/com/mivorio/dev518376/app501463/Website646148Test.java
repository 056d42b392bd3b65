/*
 * Tests drive the website screen through the WebView callbacks Robolectric records. open() starts
 * the screen with an optional navigation-page extra and saved state, then keeps the WebView and
 * its WebViewClient so tests can call them directly. Link tests call shouldOverrideUrlLoading and
 * read the next started activity or the latest toast. Error, refresh, back, geolocation and
 * download tests feed events to the client, the chrome client and the download listener. They then
 * check the dialog, menu item, history or intent that follows.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Website646148Test {
    private static final String START = "file:///android_asset/Website646148/index.html";
    private static final String PAGE = "https://www.example.com/";

    private ActivityController<Website646148> controller;
    private Website646148 screen;
    private WebView webView;
    private WebViewClient client;
    /**
     * Each geolocation callback appends its allow value, so the list records the answers in the
     * order the screen gave them.
     */
    private final List<Boolean> geoAnswers = new ArrayList<>();
    /**
     * The lambda implements GeolocationPermissions.Callback.invoke(origin, allow, retain) and
     * keeps only allow.
     */
    private final GeolocationPermissions.Callback geoCallback = (origin, allow, retain) -> geoAnswers.add(allow);

    private void open(String page, Bundle saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Website646148.class);
        if (page != null) {
            intent.putExtra("com.mivorio.dev518376.app501463.NAVIGATION_PAGE", page);
        }
        controller = Robolectric.buildActivity(Website646148.class, intent);
        // setup(saved) passes the Bundle through the restore steps of the lifecycle, so the screen
        // rebuilds from it as after a recreation.
        screen = (saved == null ? controller.setup() : controller.setup(saved)).get();
        webView = screen.findViewById(R.id.webView1);
        // The client is read after setup, so it is the one the screen installed on its WebView.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void opensTheShippedPageTheNavigationPageOrTheSavedOne() {
        open(null, null);
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getSettings().getBuiltInZoomControls());

        // The page path is resolved inside the shipped asset folder, as the next assertion's URL
        // shows.
        open("/contact.html", null);
        String contact = "file:///android_asset/Website646148/contact.html";
        assertEquals(contact, shadowOf(webView).getLastLoadedUrl());
        // Pushing the page into history gives the shadow WebView a current URL for
        // saveInstanceState to store. The reopened screen must report that URL and load it, even
        // though no page extra is passed.
        shadowOf(webView).pushEntryToHistory(contact);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        open(null, saved);
        assertEquals(contact, webView.getUrl());
        assertEquals(contact, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheWebViewOrToTheAppForTheirScheme() {
        open(null, null);
        // false means ordinary https links stay inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
        // The dial intent carries the number with spaces and brackets removed: "+1 (555) 0100"
        // becomes "+15550100".
        assertLaunched("tel:+1 (555) 0100", Intent.ACTION_DIAL, "tel:+15550100");
        assertLaunched("sms:5550100", Intent.ACTION_VIEW, "sms:5550100");
        assertLaunched("smsto:5550100", Intent.ACTION_SENDTO, "smsto:5550100");
        for (String link : new String[] {"mailto:a@example.com", "geo:0,0?q=x", "market://search?q=x", "vnd.youtube:id"}) {
            assertLaunched(link, Intent.ACTION_VIEW, link);
        }
        // about:blank replays the last handled link
        assertLaunched("about:blank", Intent.ACTION_VIEW, "vnd.youtube:id");

        // The host names the screen to start and the path becomes its navigation-page extra; a
        // host with no matching screen is still handled, but shows a failure toast instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Website646148/contact.html"));
        Intent appLink = shadowOf(screen).getNextStartedActivity();
        assertEquals(Website646148.class.getName(), appLink.getComponent().getClassName());
        assertEquals("/contact.html", appLink.getStringExtra("com.mivorio.dev518376.app501463.NAVIGATION_PAGE"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://Missing"));
        assertEquals("Failed to open mivorio://Missing", ShadowToast.getTextOfLatestToast());

        // After the client sees an ordinary page, about:blank loads that page back into the
        // WebView instead of starting an activity.
        client.shouldOverrideUrlLoading(webView, PAGE);
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachLinkWithNoAppToTakeItShowsItsOwnToast() {
        open(null, null);
        // From here, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The screen must catch this and show the toast for that
        // scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[][] cases = {{"tel:1", "No dialer is available"}, {"sms:1", "No app found to open the link"},
            {"mailto:a@b.c", "No email clients are configured"}, {"geo:0,0", "No app found to open the map location"},
            {"market://x", "No app found to open the market link"}, {"vnd.youtube:x", "No app found to open the link"}};
        for (String[] link : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            // The link is the assertion message, so a failure names the scheme that showed the
            // wrong text.
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void externalModeOpensWebLinksOutsideButKeepsTheAppPages() {
        open(null, null);
        // The field is set by reflection. In this mode asset pages still load in the WebView,
        // while web links are sent out; the uppercase HTTPS link arrives with a lowercase scheme.
        ReflectionHelpers.setField(screen, "openExternally", true);
        assertFalse(client.shouldOverrideUrlLoading(webView, START));
        assertLaunched("HTTPS://www.example.com/", Intent.ACTION_VIEW, PAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, PAGE));
        assertEquals("No app found to open the link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMainPageShowsRetryWhileResumed() {
        open(null, null);
        client.onPageStarted(webView, PAGE, null);
        // An error for a URL other than the page being loaded, such as a stylesheet, must not
        // raise any dialog.
        client.onReceivedError(webView, -2, "offline", "https://www.example.com/style.css");
        controller.pause();
        // While paused, a main-page error blanks the WebView but shows no dialog.
        client.onReceivedError(webView, -2, "offline", PAGE);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        controller.resume();
        // Once resumed, the same error shows the retry dialog, and its positive button reloads the
        // failed page after the looper runs.
        client.onReceivedError(webView, -2, "offline", PAGE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsProgressWhileLoadingAndReloadsThePage() {
        open(null, null);
        // Idling first runs main-thread work queued during setup before the options menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageStarted(webView, PAGE, null);
        MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
        // The refresh item's expanded action view marks a page load in progress, and it collapses
        // when the page finishes.
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, PAGE);
        assertFalse(refresh.isActionViewExpanded());
        // Loading about:blank changes the last loaded URL, so the reload of PAGE after refresh is
        // visible in the assertion.
        webView.loadUrl("about:blank");
        screen.onOptionsItemSelected(refresh);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() {
        open(null, null);
        shadowOf(webView).setCanGoBack(true);
        // Back is consumed and calls goBack while history exists. With no history left, the second
        // press must not call goBack, so the count stays 1.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(webView).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void geolocationIsDeniedUnlessEnabledThenFollowsThePermission() {
        open(null, null);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://a", geoCallback);
        ReflectionHelpers.setField(screen, "geolocationEnabled", true);
        chrome.onGeolocationPermissionsShowPrompt("https://a", geoCallback);
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; one denial in the pair is enough to
        // refuse.
        screen.onRequestPermissionsResult(1, new String[2], new int[] {0, -1});
        chrome.onGeolocationPermissionsShowPrompt("https://a", geoCallback);
        // An empty result array, as when the request is interrupted, also counts as a refusal.
        screen.onRequestPermissionsResult(1, new String[2], new int[0]);

        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        chrome.onGeolocationPermissionsShowPrompt("https://a", geoCallback);
        // With a rationale due, the screen first shows a dialog; cancelling it refuses, and the
        // answer arrives once the looper runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(screen).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://a", geoCallback);
        // Traced: the first prompt comes while disabled and gives false. The second requests the
        // permission with code 1 and gets a mixed result, false. The third gets an empty result,
        // false. The rationale dialog cancelled gives false, and once both permissions are granted
        // the answer is true.
        assertEquals(List.of(false, false, false, false, true), geoAnswers);
    }

    @Test
    public void aDownloadOpensAViewerForItsTypeElseTheUrl() {
        open(null, null);
        String file = "https://www.example.com/a.pdf";
        // With activity checks off, any intent starts, so the viewer intent for the download's
        // MIME type is the one recorded.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());

        // With activity checks on, nothing handles a PDF viewer intent, so the screen falls back
        // to a plain VIEW of the URL with no type. Only the browser filter registered below
        // resolves that intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser takes https links of no type
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(file, opened.getDataString());
        assertNull(opened.getType());
    }

    private void assertLaunched(String link, String action, String data) {
        // Every check carries the link as its message, so a failure names the link that went
        // wrong.
        assertTrue(link, client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(link, action, started.getAction());
        assertEquals(link, data, started.getDataString());
    }
}
