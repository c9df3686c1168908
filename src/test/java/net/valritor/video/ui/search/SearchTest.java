/*
 * Tests search and the in-app web page. One test picks the user search type and a padded keyword,
 * then checks the trimmed local history string and the filtered results screen. Another logs in,
 * checks the server history and the hot keywords, reruns a hot keyword and clears all history
 * after confirming. The last checks that the web page takes its title from the page, loads links
 * in place, and walks back through its history before closing.
 */
package net.valritor.video.ui.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.ui.home.CategoryFilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (SearchActivity with SearchHistoryFragment) and the in-app web page (JumpWepPageActivity). */
public class SearchTest extends AppTest {

    /**
     * Local history is one string in the historyTable preferences, with each keyword between bars;
     * empty means none.
     */
    private static String localHistory() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("historyTable", Context.MODE_PRIVATE)
                .getString("searchHistory", "");
    }

    @Test
    public void aSearchKeepsItsKeywordAndTypeAndOpensTheResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(search.findViewById(R.id.ll_search_type));
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(types.getContentView().findViewById(R.id.tv_type_user));
        ((TextView) search.findViewById(R.id.et_search_content)).setText(" 更换 ");
        tap(search.findViewById(R.id.tv_search));
        // The keyword is trimmed before it is stored: " 更换 " becomes |更换|.
        assertEquals("|更换|", localHistory());

        CategoryFilterActivity results = openNext(search);
        ListView list = results.findViewById(R.id.lv_main);
        // The results keep the user type chosen in the popup, index 3 of SearchTypeArray; only id
        // 3 matches.
        waitUntil("the users' videos about 更换", () -> ids(list).equals(List.of(3)));
        assertEquals(Constant.SearchTypeArray[3], ((TextView) results.findViewById(R.id.tv_select_type)).getText().toString());
    }

    @Test
    public void historyAndHotKeywordsRerunAndClearWipesTheHistory() throws Exception {
        logIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = search.findViewById(R.id.history_list);
        LinearLayout hot = search.findViewById(R.id.ll_hot_keywords);
        // The wait needs both lists, the user's one history keyword and the two hot keywords,
        // before indexing them.
        waitUntil("the user's history and the hot keywords", () -> history.getCount() == 1 && hot.getChildCount() == 2);
        assertEquals("冰箱", ((TextView) hot.getChildAt(0)).getText()); // searched twice
        assertEquals("冰箱", history.getItemAtPosition(0));

        // A hot keyword starts the results screen with it and writes it to local history, which
        // was empty until then.
        hot.getChildAt(1).performClick();
        Intent rerun = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryFilterActivity.class.getName(), rerun.getComponent().getClassName());
        assertEquals("手机", rerun.getStringExtra("keyword"));
        assertEquals("|手机|", localHistory());

        tap(search.findViewById(R.id.clear_history_data));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("", localHistory());
        waitUntil("the history wiped", () -> history.getCount() == 0);
        // No searchlogs row for user 1 may remain.
        assertTrue(server.table("searchlogs").stream().noneMatch(o -> "1".equals(((com.alibaba.fastjson.JSONObject) o).getString("userid"))));
    }

    @Test
    public void theWebPageTakesThePageTitleAndBackWalksItsHistory() {
        Intent intent = new Intent().putExtra("webUrl", "https://example.com/manual"); // as the scanner sends it
        JumpWepPageActivity page = Robolectric.buildActivity(JumpWepPageActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://example.com/manual", shadowOf(web).getLastLoadedUrl());
        // The chrome client's title callback sets the screen's title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Manual");
        assertEquals("Manual", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // The client loads links itself, keeping them in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/manual/2");
        assertEquals("https://example.com/manual/2", shadowOf(web).getLastLoadedUrl()); // links open in the page
        shadowOf(web).setCanGoBack(true); // the WebView keeps the history
        // While the page can go back, back steps back in the page and the screen stays open; on
        // the first page back closes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false); // back on the first page
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
