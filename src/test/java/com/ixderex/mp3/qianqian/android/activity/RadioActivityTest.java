/*
 * Robolectric tests of the online radio reached from the plaza. They use TingPlazaActivityTest's
 * helpers to open the plaza, click a row by its text and read row texts. channels() collects the
 * channel names from both title columns of the radio list. The first test loads the channels,
 * plays one and checks that it is listed as recent. The second makes the first load fail by
 * pointing the HTTP proxy at a closed port, then checks that opening the radio again loads the
 * list.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.service.RadioManager;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Online radio: the plaza's radio entry lists the channels; a channel plays and is listed as recent. */
@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    /**
     * JUnit applies this rule around each test; server.get() gives the test server whose requests
     * are checked.
     */
    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A played channel needs the play service bound.
        Launcher.bindPlayService();
    }

    private static List<String> channels(ListView list) {
        // Each radio row shows two channels side by side, so the names from the first column come
        // first, then those from the second; a name shown twice is listed twice.
        List<String> names = new ArrayList<String>(TingPlazaActivityTest.rowTexts(list, R.id.radio_list_item_1_title));
        names.addAll(TingPlazaActivityTest.rowTexts(list, R.id.radio_list_item_2_title));
        return names;
    }

    @Test
    public void theChannelListLoadsAndAPlayedChannelBecomesRecent() throws Exception {
        TingPlazaActivity plaza = TingPlazaActivityTest.openPlaza();
        ListView menu = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_list);
        TingPlazaActivityTest.clickRow(menu, R.id.tp_home_item_title, "电台");
        // The radio screen is looked up by its tag in the shared activity manager.
        RadioActivity radio = (RadioActivity) MusicUtils.mStaticActivityManager.getActivity("RadioActivity");
        ListView list = (ListView) radio.findViewById(R.id.radio_content_list);
        Launcher.waitFor(() -> channels(list).containsAll(List.of("流行", "华语", "欧美", "新歌")), 20000);
        // a tap on the list's header row, outside its buttons, plays nothing
        list.performItemClick(radio.mImageHeaderView, 0, list.getItemIdAtPosition(0));

        TingPlazaActivityTest.clickRow(list, R.id.radio_list_item_2_title, "华语");
        // The server saw a request for the channel's songs.
        Launcher.waitFor(() -> server.get().requests().stream().anyMatch(r -> r.contains("getChannelSong")), 20000);
        Launcher.waitFor(() -> TingPlazaActivityTest.rowTexts(list, R.id.radio_list_section_title_text1).contains("最近收听"), 20000);
        // The recent list holds 华语 first.
        assertEquals("华语", new RadioManager(radio).getCountRecentListenItems().get(0).mTrackName);
        // listed under "recently listened" as well as with the public channels
        assertTrue(channels(list).indexOf("华语") < channels(list).lastIndexOf("华语"));
    }

    @Test
    public void aFailedChannelLoadIsRetriedWhenTheRadioIsOpenedAgain() throws Exception {
        // the channel list an earlier test cached is dropped
        new OnlineDataController(RuntimeEnvironment.getApplication()).releaseCacheData();
        TingPlazaActivity plaza = TingPlazaActivityTest.openPlaza();
        ListView menu = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_list);
        // nothing listens on port 1: the channel list can't be fetched
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        TingPlazaActivityTest.clickRow(menu, R.id.tp_home_item_title, "电台");
        RadioActivity radio = (RadioActivity) MusicUtils.mStaticActivityManager.getActivity("RadioActivity");
        ListView list = (ListView) radio.findViewById(R.id.radio_content_list);
        // A failed load leaves the channel list hidden.
        Launcher.waitFor(() -> list.getVisibility() != View.VISIBLE, 20000);

        System.setProperty("http.proxyPort", port);
        // Leaves the radio, so the next click opens it again.
        plaza.gotoPreviouLevel();
        TingPlazaActivityTest.clickRow(menu, R.id.tp_home_item_title, "电台");
        // With the port restored, the second opening fetches the channels.
        Launcher.waitFor(() -> channels(list).contains("流行"), 20000);
    }
}
