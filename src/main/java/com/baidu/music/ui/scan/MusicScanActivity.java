/*
 * Runs a local-music scan screen: a pager of welcome images with a page indicator, start and skip
 * controls, a progress view with a spinning radar image, and result views for empty or completed
 * scans. onCreate binds the views, reads the launch source from the "from" extra and the
 * first-scan flag from preferences, builds a MusicScanner and calls refreshViews to pick the first
 * layout, while onStart refills the scope text each time the screen becomes visible. startScan
 * resets the counters, switches to the scanning layout and starts the scanner; updateScanProgress,
 * showEmptyResult, showScanCompleted and showScanError then set views from totalCount,
 * filteredCount and newCount. The four layout methods (refreshViews, startScan, showEmptyResult,
 * showScanCompleted) each set visibility on the same group of views, so a new view must be handled
 * in all four. exitActivity chooses between opening UIMain, finishing, or returning a result.
 */
package com.baidu.music.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.media.scan.MusicScanner;
import com.baidu.music.preference.AppPreferences;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.setting.ScanSettingActivity;
import com.baidu.util.TextUtil;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.stats.EventRecorder;
import com.ixderex.mp3.qianqian.android.utils.StorageUtils;
import com.ixderex.mp3.qianqian.android.widget.CellLayout;
import com.ixderex.mp3.qianqian.android.widget.DocIndicator;
import com.ixderex.mp3.qianqian.android.widget.PageChangeListener;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

/**
 * Guides the user through scanning local music and shows the scan result.
 */
public class MusicScanActivity extends Activity implements
        PageChangeListener {

    /**
     * One workspace page is added per drawable, in this order, and the array length sets the
     * indicator's page count.
     */
    private static final int[] WELCOME_IMAGES = { R.drawable.welcome_1,
            R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4, };

    /**
     * start scanning files
     */
    TextView startScanView;

    /**
     * skip scanning files
     */
    TextView skipScanView;

    /**
     * Shown only in the result layouts; its label and click listener are replaced each time a
     * result is shown.
     */
    TextView bottomButton;

    /**
     * display notice one
     */
    TextView scanNoticeOne;

    /**
     * display notice two
     */
    TextView scanNoticeTwo;

    /**
     * display empty image
     */
    ImageView emptyImage;

    /**
     * display scan image
     */
    ImageView scanImage;

    /**
     * display scan completed image;
     */
    ImageView scanCompletedImage;

    /**
     * scan title
     */
    View musicScanTitle;

    /**
     * notice layout
     */
    View noticeLayout;

    /**
     * display progressbar while scanning;
     */
    ProgressBar progressBar;

    /**
     * rotating loading image shown while scanning
     */
    ImageView loadingImage;

    /**
     * Loaded once in onCreate, started on loadingImage when a scan begins, and stopped by
     * clearAnimation when the loading view is hidden or reset.
     */
    Animation loadingAnimation;

    /**
     * display scan setting
     */
    TextView scanSettingText;

    /**
     * display scan scope
     */
    TextView scanScopeText;

    private TextView titleBarTitle;

    private ImageButton titleBarLeft;

    private ImageButton titleBarRight;

    /**
     * Read from preferences in onStart and formatted into scanScopeText.
     */
    private int scope;

    /**
     * Indicate from where.
     */
    public static final String FROM = "from";

    /**
     * Used when the launch intent has no "from" extra.
     */
    public static final int DEFAULT = 0;

    /**
     * With this source the welcome pager, skip and start controls show first, and leaving always
     * opens UIMain.
     */
    public static final int FROM_E = 1;

    Workspace workspace = null;

    DocIndicator docIndicator = null;

    // highlight color
    private int highlightColor = Color.rgb(39, 156, 231);

    /**
     * Together with lastBackPressTime, drives the two-press cancel in onKeyDown; the second press
     * must come within 2000 ms.
     */
    private boolean backPressed = false;

    private long lastBackPressTime = 0;

    /**
     * Read once in onCreate and not changed afterwards.
     */
    private int fromSource = DEFAULT;

    /**
     * Read from preferences in onCreate; it picks the completion button label and is returned as
     * the "first" extra, and keeps its value even after showScanCompleted clears the stored
     * preference.
     */
    boolean firstScan = false;

    // param when scanning finished;
    int totalCount = 0;

    /**
     * Subtracted from totalCount to get the song count shown in the result text.
     */
    int filteredCount = 0;

    /**
     * Zero selects the plain completion text; any other value selects the text that also reports
     * new songs.
     */
    int newCount = 0;

    /**
     * Music scanner;
     */
    MusicScanner scanner;

    /**
     * For each keyword in turn, searches str from the end of the previous match, then enlarges the
     * match 1.2 times and colours it with highlightColor; a keyword that is not found is skipped
     * and does not move the search position. Keywords must be given in the order they appear.
     * Example: "Found 12 new of 340" with "12", "340" marks 6..8, then searches from 8 and marks
     * 16..19. Returns null when str is empty.
     */
    private Spannable highlightKeywords(String str, String... keywords) {
        if (TextUtil.isEmpty(str)) {
            return null;
        }
        SpannableString ss = new SpannableString(str);
        int now = 0;
        for (String keyword : keywords) {
            int index = str.indexOf(keyword, now);
            if (index >= 0) {
                now = index + keyword.length();
                ss.setSpan(new RelativeSizeSpan(1.2f), index, now,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(highlightColor), index, now,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Needs workspace and docIndicator already found, so onCreate calls it only after binding
     * both; the page count is set before and after the pages are added, and the indicator starts
     * on the workspace's current page.
     */
    public void initIndicators() {
        docIndicator.setPageCount(WELCOME_IMAGES.length);
        // Initialize docIndicator instance
        for (int image : WELCOME_IMAGES) {
            addScreen(image);
        }
        docIndicator.setPageCount(WELCOME_IMAGES.length);
        docIndicator.setCurrentPage(workspace.getCurrentPage());
    }

    /**
     * The null check matters because onCreate registers this listener before docIndicator is
     * assigned.
     */
    @Override
    public final void onPageChanged(int whichScreen) {
        if (docIndicator != null) {
            docIndicator.setCurrentPage(whichScreen);
        }
    }

    /**
     * Inflates a fresh cell for each image, sets its picture and appends it as the next workspace
     * page.
     */
    private void addScreen(int imgId) {
        // Create a new cell;
        CellLayout cell = (CellLayout) this.getLayoutInflater().inflate(
                R.layout.help_scan_item, null);
        final ImageView helpItemImg = (ImageView) cell
                .findViewById(R.id.help_item_img);
        helpItemImg.setImageResource(imgId);
        workspace.addView(cell);
    }

    /**
     * Refresh views;
     */
    void refreshViews() {
        // The FROM_E layout shows the pager with skip and start; the other layout shows the title,
        // scan image, settings and scope with only start. Both hide the loading image. onKeyDown
        // also calls this to return to the pre-scan layout after a cancel.
        if (fromSource == FROM_E) {
            workspace.setVisibility(View.VISIBLE);
            docIndicator.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.GONE);
            skipScanView.setVisibility(View.VISIBLE);
            startScanView.setVisibility(View.VISIBLE);
            scanNoticeOne.setVisibility(View.GONE);
            scanNoticeTwo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            scanImage.setVisibility(View.GONE);
            musicScanTitle.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            scanCompletedImage.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            scanSettingText.setVisibility(View.GONE);
            scanScopeText.setVisibility(View.GONE);

            hideLoadingView();
        } else {
            workspace.setVisibility(View.GONE);
            docIndicator.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);
            skipScanView.setVisibility(View.GONE);
            startScanView.setVisibility(View.VISIBLE);
            scanNoticeOne.setVisibility(View.GONE);
            scanNoticeTwo.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            scanImage.setVisibility(View.VISIBLE);
            musicScanTitle.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            scanCompletedImage.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            scanSettingText.setVisibility(View.VISIBLE);
            scanScopeText.setVisibility(View.VISIBLE);

            hideLoadingView();
        }
    }

    /**
     * A FROM_E launch always opens UIMain and finishes, whatever pressed is. Otherwise
     * pressed=true finishes without setting a result, and pressed=false returns RESULT_OK with
     * "first" set to firstScan.
     */
    void exitActivity(boolean pressed) {
        if (fromSource == FROM_E) {
            Intent it = new Intent(MusicScanActivity.this, UIMain.class);
            startActivity(it);
            finish();
        } else {
            if (pressed) {
                finish();
            } else {
                Intent intent = new Intent();
                if (firstScan) {
                    intent.putExtra("first", true);
                } else {
                    intent.putExtra("first", false);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * To reset loading view;
     */
    final void resetLoadingView() {
        // Unlike hideLoadingView, this leaves the image visible but blank and still, so it keeps
        // its space in the layout.
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageDrawable(null);
        loadingImage.clearAnimation();
    }

    /**
     * To place the notice layout to the right of the specified view;
     * 
     * @param specifiedView
     *            : ID of the specified view;
     */
    final void setNoticeBelow(int specifiedView) {
        // Builds new parameters that fill the parent, so any earlier rule on noticeLayout is
        // replaced and only RIGHT_OF the given view remains.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, specifiedView);
        noticeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Makes the image GONE, removes its drawable and stops the radar animation.
     */
    private void hideLoadingView() {
        loadingImage.setVisibility(View.GONE);
        loadingImage.setImageDrawable(null);
        loadingImage.clearAnimation();
    }

    /**
     * Shows the error code reported by the scanner;
     */
    void showScanError(int errorCode) {
        // Only shows a toast with a fixed message followed by the numeric code; the layout is left
        // as it is.
        Toast.makeText(getApplicationContext(), "扫描出现了错误：" + errorCode,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the progress and the number of songs found while scanning;
     */
    void updateScanProgress(int progress, int count, String path) {
        // The count is highlighted by searching the formatted text for its decimal form, and the
        // first match is the one marked.
        scanNoticeOne.setVisibility(View.VISIBLE);
        String text = getString(R.string.scan_progress_number_text, count);
        scanNoticeOne.setText(highlightKeywords(text, "" + count));
        scanNoticeTwo.setText(path);
        progressBar.setProgress(progress);
    }

    /**
     * Shows the result when no song was found;
     */
    void showEmptyResult() {
        workspace.setVisibility(View.GONE);
        docIndicator.setVisibility(View.GONE);
        bottomButton.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.scan_empty_button);
        bottomButton.setOnClickListener(new EmptyButtonListener(this));
        skipScanView.setVisibility(View.GONE);
        startScanView.setVisibility(View.GONE);
        scanNoticeOne.setVisibility(View.VISIBLE);
        // Example: totalCount 10 and filteredCount 10 give a count of 0 in the text.
        int count = totalCount - filteredCount;
        String text = getString(R.string.scan_completed_text, count);
        scanNoticeOne.setText(highlightKeywords(text, "" + count));
        scanNoticeTwo.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        scanImage.setVisibility(View.GONE);
        musicScanTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scanCompletedImage.setVisibility(View.VISIBLE);
        scanCompletedImage.setImageResource(R.drawable.none);
        noticeLayout.setVisibility(View.VISIBLE);
        // Places the notice text to the right of the completion image.
        setNoticeBelow(scanCompletedImage.getId());
        scanSettingText.setVisibility(View.GONE);
        scanScopeText.setVisibility(View.GONE);
        resetLoadingView();
    }

    /**
     * Shows the result when scanning finished;
     */
    void showScanCompleted() {
        workspace.setVisibility(View.VISIBLE);
        docIndicator.setVisibility(View.VISIBLE);
        bottomButton.setVisibility(View.VISIBLE);
        if (firstScan) {
            bottomButton.setText(R.string.scan_start_music_journey);
        } else {
            bottomButton.setText(R.string.scan_goto_songs);
        }
        bottomButton.setOnClickListener(new FinishButtonListener(this));
        // Clears the stored first-scan flag once a scan completes, so the next launch reads false,
        // while this instance keeps using the value read in onCreate.
        AppPreferences.getInstance(getApplicationContext()).setFirstScan(false);
        skipScanView.setVisibility(View.GONE);
        startScanView.setVisibility(View.GONE);
        scanNoticeOne.setVisibility(View.VISIBLE);
        int count = totalCount - filteredCount;
        // Example: totalCount 120, filteredCount 20 and newCount 5 give count 100; the second text
        // is used with "5" then "100" highlighted in that order.
        if (newCount == 0) {
            String text = getString(R.string.scan_completed_text, count);
            scanNoticeOne.setText(highlightKeywords(text, "" + count));
        } else {
            String text = getString(R.string.scan_completed_hava_new_text,
                    newCount, count);
            scanNoticeOne.setText(highlightKeywords(text, "" + newCount, ""
                    + count));
        }
        scanNoticeTwo.setVisibility(View.VISIBLE);
        // The filtered count is shown in the second notice without highlighting.
        String filterText = getString(R.string.scan_completed_filter_text,
                filteredCount);
        scanNoticeTwo.setText(filterText);
        emptyImage.setVisibility(View.GONE);
        scanImage.setVisibility(View.GONE);
        musicScanTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        scanCompletedImage.setVisibility(View.VISIBLE);
        scanCompletedImage.setImageResource(R.drawable.scan_finish);
        noticeLayout.setVisibility(View.VISIBLE);
        setNoticeBelow(scanCompletedImage.getId());
        scanSettingText.setVisibility(View.GONE);
        scanScopeText.setVisibility(View.GONE);
        resetLoadingView();
    }

    /**
     * Opens the scan settings screen without waiting for a result.
     */
    void openScanSetting() {
        startActivity(new Intent(this, ScanSettingActivity.class));
    }

    /**
     * Cancels a running scan and leaves;
     */
    void skipScan() {
        // Cancels only a scanner that exists and is not already cancelled, then leaves with
        // pressed=true, so the default launch source finishes without a result.
        if (scanner != null && !scanner.isCancelled()) {
            scanner.cancelScan();
        }
        exitActivity(true);
    }

    /**
     * Starts scanning if the sdcard is available;
     */
    void startScan() {
        // Without an sdcard only a toast is shown; the views and counters stay as they were and no
        // scan starts.
        if (!StorageUtils.isSdcardAvailable()) {
            Toast.makeText(getApplicationContext(), "sdcard不可用",
                    Toast.LENGTH_SHORT).show();
        } else {
            EventRecorder.getInstance(getApplicationContext()).record("scan");
            // Counters are reset so results from an earlier run in the same screen are not counted
            // again.
            totalCount = 0;
            filteredCount = 0;
            newCount = 0;
            workspace.setVisibility(View.VISIBLE);
            docIndicator.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.GONE);
            skipScanView.setVisibility(View.VISIBLE);
            startScanView.setVisibility(View.GONE);
            scanNoticeOne.setVisibility(View.VISIBLE);
            String text = getString(R.string.scan_progress_number_text, 0);
            scanNoticeOne.setText(highlightKeywords(text, "0"));
            scanNoticeTwo.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            scanImage.setVisibility(View.GONE);
            musicScanTitle.setVisibility(View.GONE);
            scanCompletedImage.setVisibility(View.VISIBLE);
            scanCompletedImage.setImageResource(R.drawable.phone);
            noticeLayout.setVisibility(View.VISIBLE);
            // During the scan the notice sits to the right of the progress bar instead of the
            // completion image.
            setNoticeBelow(progressBar.getId());
            scanSettingText.setVisibility(View.GONE);
            scanScopeText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageResource(R.drawable.scan_radar);
            loadingImage.startAnimation(loadingAnimation);
            // The scanner starts only after the whole scanning layout has been set.
            scanner.startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_scan_layout);

        // Falls back to DEFAULT when the extra is missing.
        fromSource = getIntent().getIntExtra(FROM, DEFAULT);
        firstScan = AppPreferences.getInstance(
                getApplicationContext()).isFirstScan();
        musicScanTitle = findViewById(R.id.music_scan_title);

        this.titleBarTitle = ((TextView) findViewById(R.id.title_bar_title));
        this.titleBarTitle.setText("扫描歌曲");
        this.titleBarLeft = ((ImageButton) findViewById(R.id.title_bar_left));
        this.titleBarLeft.setOnClickListener(new TitleBarLeftListener(this));
        this.titleBarRight = ((ImageButton) findViewById(R.id.title_bar_right));
        this.titleBarRight.setVisibility(View.INVISIBLE);
        workspace = ((Workspace) findViewById(R.id.workspace));
        // The listener is registered before docIndicator is found, which is why onPageChanged
        // checks for null.
        workspace.setPageChangeListener(this);
        docIndicator = ((DocIndicator) findViewById(R.id.indicator));
        initIndicators();

        emptyImage = (ImageView) findViewById(R.id.empty_image);
        scanImage = (ImageView) findViewById(R.id.scan_image);

        scanSettingText = (TextView) findViewById(R.id.text_scan_setting);
        scanSettingText.setOnClickListener(new ShareData(this));
        scanScopeText = (TextView) findViewById(R.id.text_scan_scope);

        skipScanView = (TextView) findViewById(R.id.skip_scan);
        skipScanView.setOnClickListener(new OnErrorListener(this));

        bottomButton = (TextView) findViewById(R.id.bottom_button);
        startScanView = (TextView) findViewById(R.id.start_scan);
        startScanView.setOnClickListener(new OnPreparedListener(this));

        scanNoticeOne = (TextView) findViewById(R.id.scan_notice_1);
        scanNoticeTwo = (TextView) findViewById(R.id.scan_notice_2);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        scanCompletedImage = (ImageView) findViewById(R.id.scan_completed_image);

        noticeLayout = findViewById(R.id.notice_layout);

        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.loading_dialog_round);

        // One scanner per activity instance, created before refreshViews and before any start or
        // skip click can use it.
        scanner = new MusicScanner(getApplicationContext());
        scanner.setScanListener(new OnBufferingUpdateListener(this));

        // Runs last because it sets visibility on every view bound above.
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // When no scan is running, back leaves at once. While scanning, the first press, or
            // one more than 2000 ms after the last warning, records the time and warns; a second
            // press within 2000 ms restores the pre-scan layout, cancels the scan and drops every
            // pending message and callback on handler. Example: presses at 0 and 1500 ms cancel;
            // presses at 0 and 2500 ms only warn again.
            if (scanner == null || scanner.isCancelled() || scanner.isFinished()) {
                backPressed = false;
                exitActivity(true);
            } else {
                // 扫描正在执行，两秒内再次按后退键取消扫描
                if (!backPressed
                        || (System.currentTimeMillis() - lastBackPressTime > 2000)) {
                    lastBackPressTime = System.currentTimeMillis();
                    backPressed = true;
                    Toast.makeText(getApplicationContext(),
                            "再次点击后退将取消扫描", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    refreshViews();
                    scanner.cancelScan();
                    handler.removeCallbacksAndMessages(null);
                    backPressed = false;
                }
            }
            // Back is always consumed here, so the default back handling never finishes the
            // activity.
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with this activity; all of its pending messages and callbacks are removed when a
     * scan is cancelled from the back key.
     */
    Handler handler = new EventHandler(this);

    @Override
    protected void onStart() {
        super.onStart();

        // Re-read on every start, so a scope changed while this screen was hidden is shown when
        // the user comes back.
        scope = AppPreferences.getInstance(
                getApplicationContext()).getScanScope();
        String scanScope = getString(R.string.scan_scope, scope);
        scanScopeText.setText(scanScope);
    }
}
