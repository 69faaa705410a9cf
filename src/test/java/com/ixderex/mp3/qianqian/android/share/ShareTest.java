/*
 * Drives share-site binding through the real activities against the server rule.
 * ShareAccountSetting starts the login, and OAuthCallBackActivity loads the site's page and turns
 * the callback URL into a bound account. ShareActivity then posts a song, and the same bind button
 * finally unbinds the site. The server records binds and posts, so the test can check what reached
 * the site. WebsiteManager is a singleton, so setUp gives it the application context before each
 * test.
 */
package com.ixderex.mp3.qianqian.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.ShareAccountSetting;
import com.ixderex.mp3.qianqian.android.activity.ShareActivity;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bind a share site from the settings, share a song to it, and unbind it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Before
    public void setUp() throws Exception {
        // MainActivity gives the manager its context at start
        WebsiteManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** What the user's browser does on the site's login page: it is sent on to the callback. */
    private String logInOnSitePage(String url) throws Exception {
        // The page is fetched through the local server used as an HTTP proxy, so the site's host
        // is answered by that server.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.get().port())));
        // Redirects are not followed, so that the 302's Location, which is the callback the
        // browser would be sent to, can be handed back.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private ShareActivity shareSong() {
        // The extras are read under these exact keys. online_url carries the song id 1004, which
        // ends up in the posted link /song/1004. Website index 0 is the first site.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("audoi_name", "Harbor Lights").putExtra("artist_name", "林悦")
                .putExtra("is_online", true).putExtra("from_list", true)
                .putExtra("online_url", 1004L).putExtra("websit_index", 0);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The left title button sends the share; callers wait for the activity to finish.
        activity.findViewById(R.id.share_button_left).performClick();
        return activity;
    }

    @Test
    public void bindSinaShareASongThenUnbind() throws Exception {
        ShareAccountSetting setting = Robolectric.buildActivity(ShareAccountSetting.class).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.account_list);
        // populateItems makes the ListView build its rows, so row 0's button exists; it is called
        // again after binding to refresh the label.
        shadowOf(list).populateItems();
        Button bind = (Button) list.getChildAt(0).findViewById(R.id.checkBoxBlog);
        assertEquals("绑定", bind.getText().toString());
        bind.performClick();
        // The login page is started asynchronously after the click, hence the wait of up to 20000
        // ms.
        Launcher.waitFor(() -> shadowOf(setting).peekNextStartedActivityForResult() != null, 20000);
        Intent login = shadowOf(setting).getNextStartedActivityForResult().intent;

        OAuthCallBackActivity page = Robolectric.buildActivity(OAuthCallBackActivity.class, login).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webviewOAuth);
        assertEquals(login.getStringExtra("requestUrl"), shadowOf(web).getLastLoadedUrl());
        String callback = logInOnSitePage(shadowOf(web).getLastLoadedUrl());
        // True means the WebView client handled the callback itself instead of loading it; the
        // page then finishes with RESULT_OK, as checked below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        Launcher.waitFor(page::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not deliver the result by itself; handing it to the settings screen
        // lets the screen complete the binding.
        shadowOf(setting).receiveResult(login, Activity.RESULT_OK, null);

        assertEquals(1, WebsiteManager.getInstance().getCount());
        // The server saw exactly one bind, recorded as site:user.
        assertEquals("[sina:sina_user]", server.get().shareBinds().toString());
        shadowOf(list).populateItems();
        assertEquals("解除绑定", bind.getText().toString());

        ShareActivity share = shareSong();
        Launcher.waitFor(share::isFinishing, 20000);
        assertEquals("分享到新浪微博成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.get().sharePosts().size());
        // The post ends with the link built from song id 1004 and the tag.
        assertTrue(server.get().sharePosts().get(0).endsWith(" http://ting.baidu.com/song/1004 #百度音乐#"));

        // Now that the site is bound, the same button unbinds it; the toast check right after
        // shows this happens without waiting.
        bind.performClick();
        assertEquals("新浪微博解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WebsiteManager.getInstance().getCount());
        assertFalse(WebsiteManager.getInstance().getWebsite(0).hasAuthorized());
    }

    @Test
    public void aTokenTheSiteNoLongerTakesGivesTheExpiredMessage() {
        // An unaccepted token is set directly, skipping the login flow. The refusal must keep the
        // activity open and must leave no post on the server.
        Website sina = WebsiteManager.getInstance().getWebsite(0);
        sina.setOAuthInfo("sina_user", "expired-token", "secret");
        sina.setSelected(true);
        ShareActivity share = shareSong();
        Launcher.waitFor(() -> "新浪微博授权已过期".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(share.isFinishing());
        assertTrue(server.get().sharePosts().isEmpty());
    }

    @Test
    public void leavingTheLoginPageOrARefusedGrantTellsTheCaller() {
        // Site 1 becomes current, and its request-token URL becomes the page's start URL.
        WebsiteManager.getInstance().setCurrentWebsite(1);
        Intent login = new Intent().putExtra("requestUrl", WebsiteManager.getInstance().getWebsite(1).requestRequestToken());
        OAuthCallBackActivity page = Robolectric.buildActivity(OAuthCallBackActivity.class, login).setup().get();
        // Leaving through the title-bar button returns the without-login action.
        page.findViewById(R.id.title_bar_left).performClick();
        assertEquals("actiont_without_login", shadowOf(page).getResultIntent().getAction());

        page = Robolectric.buildActivity(OAuthCallBackActivity.class, login).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webviewOAuth);
        // A callback carrying error=access_denied must end the page with RESULT_CANCELED and
        // bind_failed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Website.CALLBACK_URL + "?error=access_denied");
        Launcher.waitFor(page::isFinishing, 20000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals("bind_failed", shadowOf(page).getResultIntent().getAction());
    }
}
