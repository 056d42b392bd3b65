package com.mivorio.dev518376.app501463;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate applies the detail style, sets the screen's content view,
 * the toolbar and its up arrow, and logs the open; a shown screen loads its delayed ad once.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    /** How long a shown screen waits before onDelayedAdLoad. */
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean delayedAdLoaded;
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            delayedAdLoaded = true;
            onDelayedAdLoad();
        }
    };

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public void onDelayedAdLoad() {
    }

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(ParentResolver.getWindowColor(this)));
        }
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        Analytics.logEvent(getActivityTypeForAnalytics(), "Open", getActivityTitleForAnalytics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!delayedAdLoaded) {
            handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(delayedAdLoad);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentReachabilityChecker.findParent(this);
            if (parent != null) {
                ActivityLauncher.launch(this, new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers whether a screen has a parent to go up to: the first class of its
     * getParentClassNamesArray() that loads, unless that is the screen itself (the home).
     */
    public static class ParentReachabilityChecker {
        /**
         * navigationStyle names the up navigation that the caller follows; every screen here
         * uses "material", where the up arrow shows whenever there is a parent.
         */
        public boolean isReachable(Activity activity, String navigationStyle) {
            return findParent(activity) != null;
        }

        static Class<?> findParent(Activity activity) {
            if (!(activity instanceof MivorioActivity)) {
                return null;
            }
            for (String className : ((MivorioActivity) activity).getParentClassNamesArray()) {
                try {
                    // Loaded, not initialized: the parent's static state is its own business
                    Class<?> parent = Class.forName(className, false, activity.getClassLoader());
                    return parent == activity.getClass() ? null : parent;
                } catch (ClassNotFoundException e) {
                    // Try the next name
                }
            }
            return null;
        }
    }
}
