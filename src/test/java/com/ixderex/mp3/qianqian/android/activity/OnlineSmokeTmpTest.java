package com.ixderex.mp3.qianqian.android.activity;

import android.os.Environment;
import android.widget.ListView;
import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSmokeTmpTest {
    StubServer server;
    @Before public void setUp() throws Exception { Launcher.resetSingletons(); server = StubServer.startAsProxy(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); Launcher.bindPlayService(); }
    @After public void tearDown() { server.stop(); }

    void visit(TingPlazaActivity plaza, String entry) {
        ListView menu = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_list);
        TingPlazaActivityTest.clickRow(menu, R.id.tp_home_item_title, entry);
        Launcher.waitFor(() -> !(plaza.mLevelData.mContentView instanceof TingPlazaHomePageView), 20000);
        try { Thread.sleep(1500); } catch (Exception e) {}
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View v = plaza.mLevelData.mContentView;
        StringBuilder sb = new StringBuilder("SMOKE " + entry + " -> " + v.getClass().getSimpleName());
        for (int id : new int[]{R.id.ting_plaza_list, R.id.ting_plaza_singer_song_list, R.id.ting_plaza_album_song_list}) {
            android.view.View l = v.findViewById(id);
            if (l instanceof ListView) {
                sb.append(" rows=").append(TingPlazaActivityTest.rowTexts((ListView) l, R.id.tp_list_item_2_title))
                  .append(TingPlazaActivityTest.rowTexts((ListView) l, R.id.tp_listitem_1_title))
                  .append(TingPlazaActivityTest.rowTexts((ListView) l, R.id.tingplaza_toplist_row_item_text));
                if (((ListView) l).getCount() > 1) {
                    ListView lv = (ListView) l;
                    android.view.View c = lv.getChildAt(0);
                    lv.performItemClick(c, 0, lv.getItemIdAtPosition(0));
                    try { Thread.sleep(1500); } catch (Exception e) {}
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    sb.append(" then -> " + plaza.mLevelData.mContentView.getClass().getSimpleName());
                }
            }
        }
        if (v instanceof TingPlazaHotListsView) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v.findViewById(R.id.pager);
            v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, 1 << 30), android.view.View.MeasureSpec.makeMeasureSpec(800, 1 << 30));
            v.layout(0, 0, 480, 800);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try { Thread.sleep(6000); } catch (Exception e) {}
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            sb.append(" pages=" + pager.getChildCount() + " adapterCount=" + pager.getAdapter().getCount());
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View pg = pager.getChildAt(i);
                ListView l = (ListView) pg.findViewById(R.id.ting_plaza_list);
                if (l != null) sb.append(" page" + i + "=" + TingPlazaActivityTest.rowTexts(l, R.id.tp_list_item_2_title) + " cnt=" + l.getCount() + " vis=" + l.getVisibility() + " empty=" + ((android.widget.TextView) pg.findViewById(R.id.ting_plaza_list_empty)).getVisibility());
                sb.append(" req=" + server.requests().stream().filter(r -> r.contains("billList")).collect(java.util.stream.Collectors.toList()));
            }
        }
        System.out.println(sb);
        plaza.gotoPreviouLevel();
        while (!(plaza.mLevelData.mContentView instanceof TingPlazaHomePageView)) plaza.gotoPreviouLevel();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test public void everyEntry() throws Exception {
        TingPlazaActivity plaza = TingPlazaActivityTest.openPlaza();
        for (String e : new String[]{"新歌速递", "新碟上架", "歌手", "精选专题", "热门榜单"}) {
            try { visit(plaza, e); } catch (Throwable t) { System.out.println("SMOKE FAIL " + e + " " + t); t.printStackTrace(System.out); }
        }
        plaza.onSearch("Harbor", false);
        Launcher.waitFor(() -> !(plaza.mLevelData.mContentView instanceof TingPlazaHomePageView), 20000);
        ListView sl = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_search_list);
        System.out.println("SMOKE search -> " + plaza.mLevelData.mContentView.getClass().getSimpleName() + TingPlazaActivityTest.rowTexts(sl, R.id.tp_listitem_4_title));
        plaza.gotoPreviouLevel();
        // focus: singer and topic
        for (int type : new int[]{1, 3}) {
            try {
                TingPlazaActivityTest.focusCard(plaza, type).performClick();
                Launcher.waitFor(() -> !(plaza.mLevelData.mContentView instanceof TingPlazaHomePageView), 20000);
                try { Thread.sleep(1500); } catch (Exception e) {}
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                android.view.View v = plaza.mLevelData.mContentView;
                System.out.println("SMOKE focus " + type + " -> " + v.getClass().getSimpleName());
                plaza.gotoPreviouLevel();
            } catch (Throwable t) { System.out.println("SMOKE FAIL focus " + type + " " + t); t.printStackTrace(System.out); }
        }
    }
}
