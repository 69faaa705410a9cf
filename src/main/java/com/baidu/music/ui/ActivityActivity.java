/*
 * Shows a hybrid web page named by the intent's "url" extra, with a title bar,
 * back/forward/refresh buttons, a hideable widget bar, a loading animation and an error view.
 * Loading goes through the handler: onCreate posts message 2 with the url, refresh and reload post
 * message 5, and loadPage posts a delayed message 6 carrying a request number. The handler and the
 * web view client change the state field; updateViewState then swaps between the loading image,
 * the page and the error view, and updateNavButtons syncs the buttons with history and the loading
 * flag.
 */
package com.baidu.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hybrid.HybridWebChromeClient;
import com.baidu.hybrid.HybridWebView;
import com.baidu.music.common.anim.MfeEngineFactory;
import com.baidu.sapi2.LoginHelper;
import com.baidu.util.TextUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.util.DeviceUtil;

public class ActivityActivity extends Activity implements View.OnClickListener {
    HybridWebView webView;
    private TextView titleView;
    private ImageButton leftButton;
    View errorView;
    ImageButton backButton;
    ImageButton forwardButton;
    ImageButton refreshButton;
    private Button reloadButton;
    ImageButton showButton;
    private ImageButton closeButton;
    LinearLayout widgetLayout;
    ImageView loadingImage;
    String url;
    /**
     * Starts at -1, a value updateViewState leaves alone, so no view changes until the state is
     * set.
     */
    int state = -1;
    /**
     * Raised by each loadPage call and carried in the arg1 of that call's delayed message 6.
     */
    int retryCount = 0;
    /**
     * True from loadPage until stopLoading; while true the refresh button is disabled.
     */
    boolean loading;
    private Animation.AnimationListener showListener;
    Animation.AnimationListener hideListener;
    int animDuration = 200;

    Handler handler = new ActivityHandler(this);

    // 在地址后拼接设备标识、时间戳、签名以及登录用户名
    String buildSignedUrl(String s) {
        // The raw device id never goes into the URL, only its digest.
        String imei = TextUtil.digest(DeviceUtil.getDeviceId(getApplicationContext()));
        String ts = String.valueOf(System.currentTimeMillis());
        String sig = TextUtil.digest(String.valueOf(imei) + ts + "YOUR_SIGN_SALT");
        String withImei = String.valueOf(s) + "?imei=" + imei;
        String withTs = String.valueOf(withImei) + "&ts=" + ts;
        String withSig = String.valueOf(withTs) + "&sig=" + sig;
        String usrName = LoginHelper.getInstance().getUsrName();
        // The login name is appended only when it is non-empty.
        return !TextUtil.isEmpty(usrName)
                ? String.valueOf(withSig) + "&bd_name=" + usrName : withSig;
    }

    final void hideLoadingImage() {
        // Clears the rotation started for state 0 before hiding, so the animation does not keep
        // running on a gone view.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    void stopLoading(boolean flag) {
        // Only the flag changes; the buttons reflect it on the next updateNavButtons call.
        loading = false;
    }

    void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        // Refresh stays disabled while a load is in progress.
        refreshButton.setEnabled(!loading);
    }

    // 根据加载状态切换加载动画、错误页和网页的显示
    void updateViewState() {
        // State 0 shows the loading spinner, 1 shows the page, and 3 shows the error view. Any
        // other value, including the initial -1, leaves every view unchanged.
        switch (state) {
            case 0:
                {
                    loadingImage.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_dialog_round);
                    loadingImage.startAnimation(animation);
                    // In state 0 the web view keeps its current visibility; only the error view is
                    // hidden.
                    errorView.setVisibility(View.GONE);
                    break;
                }
            case 1:
                hideLoadingImage();
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            case 3:
                hideLoadingImage();
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // 加载页面，并延迟15秒发送带本次请求序号的消息
    void loadPage(String pageUrl) {
        // The timeout message is posted before loadUrl, so two loads in a row send arg1 values 1
        // and 2, and both stay pending for 15 s unless removed.
        handler.sendMessageDelayed(handler.obtainMessage(6, ++retryCount, 0), 15000L);
        webView.loadUrl(pageUrl);
        loading = true;
    }

    void hideWidget() {
        // Hides with the animation only when the widget bar is on screen.
        if (widgetLayout.isShown()) {
            MfeEngineFactory.hideView(widgetLayout, hideListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a web view no button can work, so any click closes the screen.
        if (webView == null) {
            finish();
            return;
        }
        switch (v.getId()) {
            // The title bar's left button and the close button both finish the activity.
            case R.id.title_bar_left:
            case R.id.close:
                finish();
                break;
            case R.id.show:
                MfeEngineFactory.showView(widgetLayout, showListener);
                break;

            case R.id.backward:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            case R.id.refresh:
            case R.id.btn_reload:
                // Refresh and reload both go through message 5 rather than loading here, so the
                // handler decides what to reload.
                handler.sendEmptyMessage(5);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        titleView.setText(R.string.settings_activity);
        webView = (HybridWebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        // The client gets this activity twice, so it can reach the fields it changes.
        webView.setWebViewClient(new ActivityWebViewClient(this, this));
        webView.setWebChromeClient(new HybridWebChromeClient(this));
        webView.setOnTouchListener(new WebTouchListener(this));

        errorView = findViewById(R.id.error);

        leftButton = (ImageButton) findViewById(R.id.title_bar_left);
        backButton = (ImageButton) findViewById(R.id.backward);
        forwardButton = (ImageButton) findViewById(R.id.forward);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        showButton = (ImageButton) findViewById(R.id.show);
        closeButton = (ImageButton) findViewById(R.id.close);
        widgetLayout = (LinearLayout) findViewById(R.id.widget);
        loadingImage = (ImageView) findViewById(R.id.img_loading);

        leftButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        showListener = new ShowAnimationListener(this);
        hideListener = new HideAnimationListener(this);

        // This local shadows the url field, which stays unset here; the url travels as message 2's
        // obj.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // Without a url there is nothing to show, so the activity closes at once.
            finish();
        } else {
            handler.sendMessage(handler.obtainMessage(2, url));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending 15 s timeout so it cannot fire after the activity is destroyed.
        handler.removeMessages(6);
        if (webView != null) {
            webView.freeMemory();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back first walks the web view's history; the default handling runs only when there is no
        // page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
