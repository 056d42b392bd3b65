/*
 * Hosts a WebView page inside the app. onCreate configures the view, cookies, clients and download
 * handling, then loads an asset page named by an intent extra, the saved state, or a default URL
 * resource. PageViewClient decides which links leave the WebView as intents and replays the last
 * link when about:blank is requested. currentUrl and loading track the page for refresh, the
 * progress action view and the retry dialog. ChromeClient answers page geolocation prompts and
 * parks the callback until onRequestPermissionsResult.
 */
package com.mivorio.dev518376.app501463;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website646148 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	/**
	 * The last page URL other than about:blank that started loading; refresh and the retry dialog
	 * reload it after an error page has been replaced by a blank one.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; it gates the load-error dialog.
	 */
	private boolean resumed;
	/**
	 * -1 means not yet resolved; onCreate fills it in from ParentResolver.
	 */
	int windowColor = -1;
	private int lastState = -1;
	/**
	 * Nothing in this class sets this, so links are routed with it false: sms links go through
	 * launchIntent and the external-open branch is skipped.
	 */
	private boolean openExternally = false;
	private boolean loading = false;
	/**
	 * Also left false here, so every geolocation prompt is answered with a denial and WebView
	 * geolocation stays off.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Held from a permission request until onRequestPermissionsResult or the rationale dialog
	 * answers the page.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	final class ChromeClient extends WebChromeClient {

		/**
		 * Grants twice the page's estimate, whatever the current and total quotas are; for example
		 * an estimated 5 MB store gets a 10 MB quota.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Double the estimated database size
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted for the prompt to be
				// allowed at once; if either is missing, a request starts.
				if (ContextCompat.checkSelfPermission(Website646148.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(Website646148.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Request permissions
					pendingGeoCallback = callback;
					// Stored before any request so the dialog handlers and
					// onRequestPermissionsResult can answer the page later.
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website646148.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website646148.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Code 1 is the request code that
										// onRequestPermissionsResult matches.
										ActivityCompat.requestPermissions(Website646148.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						String message = getString(R.string.location_permission_request);
						AlertDialog.Builder b = new AlertDialog.Builder(Website646148.this)
								.setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler);
						// Dismissing the dialog without a button counts as a denial, so the page
						// is not left waiting.
						b.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						});
						b.create().show();
					} else {
						ActivityCompat.requestPermissions(Website646148.this, locationPermissions, 1);
					}
				} else {
					// Allowed for this origin without asking the WebView to remember the decision.
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageViewClient extends WebViewClient {
		/**
		 * The last URL this client routed, handled or loaded; an about:blank navigation replays
		 * it.
		 */
		String lastUrl = "";

		/**
		 * Returns true when the app has dealt with the link and the WebView must not load it, and
		 * false to let the WebView load it. The checks run in order, so app links and tel win over
		 * openExternally, and sms and smsto reach the external branch only when openExternally is
		 * set.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UrlUtils.isAppLink(uri)) {
				if (!DeviceUtils.openAppLink(Website646148.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				launchIntentWithMessage(Intent.ACTION_DIAL, IntentFactory.toLaunchUri(UrlUtils.normalizeTel(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentFactory.toLaunchUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchIntentWithMessage(Intent.ACTION_VIEW, IntentFactory.toLaunchUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchIntentWithMessage(Intent.ACTION_VIEW, IntentFactory.toLaunchUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				launchIntentWithMessage(Intent.ACTION_VIEW, IntentFactory.toLaunchUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchIntentWithMessage(Intent.ACTION_VIEW, IntentFactory.toLaunchUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			if (openExternally) {
				// Open URLs outside the app unless the WebView should load them itself
				Uri openUri = null;
				String openUrl = null;
				try {
					// URLs this check keeps internal are loaded by the WebView; all others are
					// converted and sent to another app.
					if (UrlUtils.shouldLoadInternally(uri)) {
						lastUrl = url;
						return false;
					}

					openUri = IntentFactory.toExternalUri(uri);
					openUrl = openUri.toString();
					try {
						DeviceUtils.openUrl(view.getContext(), openUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = openUrl;
					return true;
				} catch (Exception e) {
					if (UrlUtils.shouldLoadInternally(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.shortenForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (openUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
						lastUrl = openUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = url;
				return true;
			}

			// This asset directory URL is always loaded by the WebView itself.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

			// A link to about:blank is never loaded; the last routed URL is replayed instead.
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean handledScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handledScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				// A listed scheme is handled again through handleUrl, whose result is ignored.
				// lastUri cannot itself be about:blank, so the nested call does not re-enter this
				// branch.
				if (handledScheme) {
					// If we're coming from a handled scheme, execute intent again
					handleUrl(view, lastUri);
					return true;
				}
				// Any other last URL is reloaded directly in the WebView.
				view.loadUrl(lastUrl);
				return true;
			}

			lastUrl = url;
			return false;
		}

		/**
		 * Records the URL before trying, so about:blank can replay it even if no activity takes
		 * the intent. Any launch exception becomes a toast unless errorMsgId is 0.
		 */
		private boolean launchIntentWithMessage(String action, Uri uri, int errorMsgId) {
			lastUrl = uri.toString();
			try {
				Intent phoneIntent = new Intent(action, uri);
				startActivity(phoneIntent);
				return true;
			} catch (Exception e) {
				if (errorMsgId != 0) {
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Follows the same pattern, but DeviceUtils.createIntent builds the intent from the URI
		 * and scheme, and a failure always shows the generic toast.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = DeviceUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Used from API 24 on; older versions call the String overload below.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and reported as handled, so nothing loads.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is shown in place of a failed page, so it must not replace currentUrl,
			// or retry and refresh would reload the blank page.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			// Expands the refresh item's action view while a page loads; onPageFinished collapses
			// it.
			updateRefreshIcon();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();

			// Clearing history once the blank error page finishes keeps Back from returning to it,
			// and it removes all earlier entries as well.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the crashed WebView, and later uses of webView check it for null.
			// Returning true keeps the app process from being killed.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		// Show a retry dialog when the current page failed to load
		private void handleLoadError(final WebView view, final String failingUrl) {
			// Only a failure of the main page counts, not a failure of the other resources it
			// requests.
			if (currentUrl == null || !currentUrl.equals(failingUrl)) {
				return;
			}
			// Replaces the browser's error page with a blank one. onPageStarted leaves currentUrl
			// on the failed page, so Retry reloads it.
			view.loadUrl("about:blank");

			if (resumed && !isFinishing()) {
				AlertDialog.Builder b = new AlertDialog.Builder(Website646148.this);
				b.setTitle("No Internet connection");
				b.setMessage("Please check your connection and try again.");
				b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentUrl != null) {
							view.loadUrl(currentUrl);
						}
					}
				});
				b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				b.create().show();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	/**
	 * Requested together; onRequestPermissionsResult allows the prompt only if every entry is
	 * granted.
	 */
	private static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	private static MivorioActivity.ParentReachabilityChecker reachability = new MivorioActivity.ParentReachabilityChecker();
	@Override
	protected boolean isParentReachable() {
		return reachability.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website646148_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Parent Color
		if (windowColor == -1) {
			// Resolved only while the value is still -1.
			windowColor = ParentResolver.getWindowColor(this);
		}

		setToolbarTitle(R.string.Website646148_activity_title);

		// The instance must exist before CookieSyncManager.getInstance is used in onPageFinished,
		// onPause and onResume.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Faster touch response
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		// Web Storage
		webView.getSettings().setDomStorageEnabled(true);

		// Enable cookies (both first and third party) in case user has disabled them at the device level
		CookieManager.getInstance().setAcceptCookie(true);
		// Also lets file: URLs, such as the bundled asset pages, keep cookies.
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets HTTPS pages load some HTTP content; from Lollipop on,
			// third-party cookies are enabled per WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives pinch zoom, overview fitting and the wide viewport together, while the
		// on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to another app by URL and MIME type rather than saved by
				// this activity.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// If no matching activities, try to open as normal URL
					DeviceUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		Intent i = getIntent();
		if (i != null) {
			navigationPage = i.getStringExtra("com.mivorio.dev518376.app501463.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			// Start from a different page than the default one
			String uriPrefix = "file:///android_asset/Website646148";
			String startUrl = uriPrefix + navigationPage;
			webView.loadUrl(startUrl);
		} else if (savedInstanceState != null){
			// Restore existing state (return to URL)
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website646148_webview_content));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);

		// If a page is already loading when the menu is built, onPageStarted ran before the item
		// existed, so the action view is expanded here.
		if (loading) {
			updateRefreshIcon();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh: {
				if (webView != null) {
					// currentUrl is preferred so that after an error the failed page, not its
					// blank replacement, is loaded.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls WebView.onPause by reflection and stops cookie syncing; clearing resumed keeps the
		// error dialog from appearing while the activity is paused.
		invokeWebView("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the location request made for a page's geolocation prompt
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allowed = false;
			// An empty result, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0) {
				// Allow only if all are granted
				allowed = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			// The page gets its answer once and the pending pair is cleared, so a later result
			// with code 1 falls through to super.
			pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: resumes the WebView by reflection, restarts cookie syncing and allows
		// the error dialog again.
		invokeWebView("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) {
			// The saved history lets onCreate restore the page when no navigation extra is given.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Expands the refresh item's action view to mark a load in progress; it does nothing before
	 * the menu exists.
	 */
	protected final void updateRefreshIcon() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is silently ignored, and nothing happens when webView is null.
	 */
	private void invokeWebView(String method) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore
			} catch (IllegalAccessException e) {
				// Ignore
			} catch (InvocationTargetException e) {
				// Ignore
			}
		}
	}
}
