/*
 * Drives the text search under Robolectric. Typing on SearchHistoryActivity fills its suggestion
 * list from the server. Its search button finishes with the query as an OK result. Passing that
 * result to SearchActivity.onActivityResult moves the search screen to its result level. Each test
 * gets a fresh Launcher.Server from the rule and binds the play service first. An empty query must
 * end in a toast, with no request sent.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Text search: suggestions while typing on the history screen, then the result level. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Before
    public void setUp() throws Exception {
        // Bound before every test, because the search screens are built on top of the play service
        // that Launcher provides.
        Launcher.bindPlayService();
    }

    @Test
    public void typingShowsSuggestionsAndTheSearchListsTheMatchingSongs() {
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        ((EditText) history.findViewById(R.id.search_history_et)).setText("Harbor");
        ListView words = (ListView) history.findViewById(R.id.search_historylist);
        // Suggestions arrive asynchronously, so the row texts are polled for up to 20000 ms until
        // the server's title shows up.
        Launcher.waitFor(() -> TingPlazaActivityTest.rowTexts(words, R.id.search_string).contains("Harbor Lights"), 20000);
        history.findViewById(R.id.search_go_btn).performClick();
        // The history screen returns its query rather than searching itself, under the extra key
        // "qurey" as spelled in the app.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        Intent result = shadowOf(history).getResultIntent();
        assertEquals("Harbor", result.getStringExtra("qurey"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The intent returned by the history screen is handed straight to onActivityResult, which
        // then switches mLevelData.mContentView to a SearchResultView once the results load.
        search.onActivityResult(1, Activity.RESULT_OK, result);
        Launcher.waitFor(() -> search.mLevelData.mContentView instanceof SearchResultView, 20000);
        ListView songs = (ListView) search.mLevelData.mContentView.findViewById(R.id.ting_plaza_search_list);
        assertTrue(TingPlazaActivityTest.rowTexts(songs, R.id.tp_listitem_4_title).contains("Harbor Lights"));
    }

    @Test
    public void anEmptySearchIsRefusedAndStaysOnTheHomeLevel() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The refusal has to come before any network call: the test expects the toast and then
        // checks that no "search.common" request was recorded.
        search.onSearch("", false);
        assertEquals(search.getString(R.string.search_empty_string), ShadowToast.getTextOfLatestToast());
        assertTrue(search.mLevelData.mContentView instanceof SearchHomePageView);
        assertFalse(server.get().requests().stream().anyMatch(r -> r.contains("search.common")));
    }

    @Test
    public void theResultLevelShowsTheStoredSearchHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // History is written to preferences before the view reads it, because refreshHistory takes
        // its first hint row from that stored list.
        PreferencesController.getPreferences(search).setSearchHistory(List.of("Harbor"));
        SearchResultView result = new SearchResultView(search);
        result.refreshHistory();
        assertEquals("Harbor", result.mSearchHintList.getAdapter().getItem(0));
    }
}
