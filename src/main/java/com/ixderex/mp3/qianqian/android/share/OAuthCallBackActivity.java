/*
 * Shows the site's login page in a WebView and watches every navigation. The URL the site marks as
 * its callback is caught before it loads, and the grant in it is exchanged on a worker thread by
 * Website.requestAccessToken. mCallbackSeen makes the exchange start only once; after it starts,
 * the back key and the title-bar button no longer end the activity. The outcome comes back on the
 * UI thread, which closes the progress dialog and finishes with the result.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

/**
 * The web login page of the current share site (extra "requestUrl"). When the site sends the
 * browser back to Website.CALLBACK_URL, the grant is traded for an access token: RESULT_OK on
 * success, else RESULT_CANCELED with an Intent whose action is "bind_failed"; leaving the page
 * first gives "actiont_without_login".
 */
public class OAuthCallBackActivity extends Activity {

    public static final String ACTION_BIND_FAILED = "bind_failed";
    public static final String ACTION_WITHOUT_LOGIN = "actiont_without_login";

    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Read and written only on the main thread, from the WebViewClient and the key and click
     * handlers.
     */
    private boolean mCallbackSeen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oauthlayout);

        // The site is read once and captured by the WebViewClient, so a later change of the
        // current site does not affect this page.
        final Website website = WebsiteManager.getInstance().getCurrentWebsite();
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        // A null site still gets an empty title before the check below finishes the activity.
        title.setText(website == null ? "" : website.getName());
        ImageButton back = (ImageButton) findViewById(R.id.title_bar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveWithoutLogin();
            }
        });

        mWebView = (WebView) findViewById(R.id.webviewOAuth);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (website != null && website.isCallbackUrl(url)) {
                    onCallback(website, url);
                    // Returning true keeps the WebView from loading the callback address itself.
                    return true;
                }
                return false;
            }
        });
        String requestUrl = getIntent().getStringExtra("requestUrl");
        // Without a site or a login address there is nothing to show, so the caller gets the
        // bind-failed result at once.
        if (website == null || requestUrl == null || requestUrl.length() == 0) {
            finishWith(ACTION_BIND_FAILED);
            return;
        }
        mWebView.loadUrl(requestUrl);
    }

    /** The site sent the browser back: trade the grant off the main thread, then return. */
    private void onCallback(final Website website, final String url) {
        // A second callback URL is ignored, so only one exchange ever runs.
        if (mCallbackSeen) {
            return;
        }
        mCallbackSeen = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.oauth_loading_message));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user waits for the exchange's answer.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread("oauth") {
            @Override
            public void run() {
                // Runs the site's token exchange, which for RenrenSite is an HTTP request, off the
                // main thread; setResult, finish and the dialog are then handled through
                // runOnUiThread.
                final boolean bound = website.requestAccessToken(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (bound) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            finishWith(ACTION_BIND_FAILED);
                        }
                    }
                });
            }
        }.start();
    }

    private void leaveWithoutLogin() {
        if (!mCallbackSeen) {
            finishWith(ACTION_WITHOUT_LOGIN);
        }
    }

    private void finishWith(String action) {
        setResult(RESULT_CANCELED, new Intent(action));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first steps back through the login pages and leaves only from the first
            // one.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                leaveWithoutLogin();
            }
            // The key is always consumed, so while an exchange runs, back does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mWebView != null) {
            // Destroying the WebView releases its resources when the activity ends.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
