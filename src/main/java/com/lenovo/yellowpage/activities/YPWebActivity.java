/*
 * Opens a web page in a WebView inside the app. The static entry points pack the URL, title and
 * location flag into an Intent. onCreate reads them back and either loads the URL at once or waits
 * for a location fix from YPBDLocationManager. The locate callbacks drive the progress spinner and
 * choose which page loads. Back presses walk the WebView history before the activity closes.
 */
package com.lenovo.yellowpage.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.yellowpage.utils.YPBDLocationManager;

/**
 * Shows a yellow-page web service. browseUrl opens a page as it is; browseUrlWithLocation first
 * locates the device and opens the success page with "longitude" and "latitude" added to its
 * query, or the fail page when no fix is had.
 */
public class YPWebActivity extends LenovoReaperActivity {
    private static final String TAG = "YPWebActivity";

    /**
     * Intent extra keys, shared by the static launchers and onCreate.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FAIL_URL = "fail_url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_NEED_LOCATION = "need_location";

    private WebView mWebView = null;

    /**
     * An empty or null URL is logged and nothing starts.
     */
    public static void browseUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "browseUrl no url!");
            return;
        }
        Intent intent = new Intent(context, YPWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Only the success URL is required. A null failUrl is accepted, and then a failed fix loads
     * nothing.
     */
    public static void browseUrlWithLocation(Context context, String successUrl, String failUrl, String title) {
        if (TextUtils.isEmpty(successUrl)) {
            Log.e(TAG, "browseUrlWithLocation no url!");
            return;
        }
        Intent intent = new Intent(context, YPWebActivity.class);
        intent.putExtra(EXTRA_URL, successUrl);
        intent.putExtra(EXTRA_FAIL_URL, failUrl);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_NEED_LOCATION, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so the request comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            getIdeafriendBaseInterface().setActionBarTitle(title);
        }

        mWebView = new WebView(this);
        // JavaScript is enabled for the loaded pages. A plain WebViewClient keeps link navigation
        // inside this WebView and out of an external browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        final String url = intent.getStringExtra(EXTRA_URL);
        final String failUrl = intent.getStringExtra(EXTRA_FAIL_URL);
        // Without the location flag the URL loads directly and the locate step is skipped.
        if (!intent.getBooleanExtra(EXTRA_NEED_LOCATION, false)) {
            mWebView.loadUrl(url);
            return;
        }
        YPBDLocationManager.getInstance(this).getLocationFine(new YPBDLocationManager.YPLocationCallback() {
            @Override
            public void onStartLocate() {
                setProgressBarIndeterminateVisibility(true);
            }

            // When no fix is had, the spinner stops and the fail page loads if one was given.
            // Otherwise the WebView stays blank.
            @Override
            public void onLocateFail() {
                setProgressBarIndeterminateVisibility(false);
                if (!TextUtils.isEmpty(failUrl)) {
                    mWebView.loadUrl(failUrl);
                }
            }

            @Override
            public void onLocated(BDLocation location) {
                setProgressBarIndeterminateVisibility(false);
                // buildUpon keeps the page's existing query and appends the coordinates, encoded.
                // A page "p?a=1" with a fix at 116.3, 39.9 loads
                // "p?a=1&longitude=116.3&latitude=39.9".
                mWebView.loadUrl(Uri.parse(url).buildUpon()
                        .appendQueryParameter("longitude", Double.toString(location.getLongitude()))
                        .appendQueryParameter("latitude", Double.toString(location.getLatitude()))
                        .build().toString());
            }

            @Override
            public Context getContext() {
                return YPWebActivity.this;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Location is stopped before the WebView is destroyed, because the locate callbacks load
        // into mWebView.
        YPBDLocationManager.getInstance(this).stopLocation();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through pages visited in the WebView. The activity closes only
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
