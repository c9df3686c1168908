package net.valritor.video.ui.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All specials (SpecialListActivity) and one special (SpecialDetailActivity) with its in-special search. */
public class SpecialTest extends AppTest {

    @Test
    public void allSpecialsListTheirBannersWhichOpenTheSpecial() {
        SpecialListActivity specials = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
        ListView list = specials.findViewById(R.id.lv_main);
        waitUntil("the specials", () -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent special = shadowOf(specials).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(2, special.getIntExtra("Id", 0));
    }

    @Test
    public void aSpecialShowsItsIntroAndVideosAndSearchesThem() {
        Intent intent = new Intent().putExtra("Id", 1);
        SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
        ListView list = special.findViewById(R.id.lv_main);
        TextView count = special.findViewById(R.id.special_num_tv);
        waitUntil("the special's videos", () -> ids(list).equals(List.of(1, 2)));
        assertEquals(String.format(special.getString(R.string.special_video_count), 2), count.getText().toString());
        WebView intro = special.findViewById(R.id.web_view);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("厨房电器的日常保养"));
        list.performItemClick(null, 2, 2); // below the header
        Intent player = shadowOf(special).getNextStartedActivity();
        assertEquals("2", player.getStringExtra("videoId"));
        assertEquals(1007, player.getIntExtra("channelid", 0));

        tap(special.findViewById(R.id.ib_other));
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(bar.findViewById(R.id.ib_search)); // nothing typed
        assertEquals(special.getString(R.string.tips_input_search_content), ShadowToast.getTextOfLatestToast());
        tap(special.findViewById(R.id.ib_other));
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) search.getContentView().findViewById(R.id.et_search_text)).setText("微波炉");
        tap(search.getContentView().findViewById(R.id.ib_search));
        waitUntil("the special's videos about 微波炉", () -> ids(list).equals(List.of(2)));
        assertEquals(String.format(special.getString(R.string.special_video_count), 1), count.getText().toString());
        assertTrue(!search.isShowing());
    }
}
