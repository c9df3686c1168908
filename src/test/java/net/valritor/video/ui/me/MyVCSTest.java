/*
 * Robolectric tests of the user space screen, which shows a collections page and a subscriptions
 * page in a ViewPager. The Me tab's entries open it on the matching page. A cell's image opens the
 * brand or the video, and its remove icon deletes the record after a confirm. Opened for another
 * user, it shows that user's header, and a private collection shows the private sign with an empty
 * grid. The helpers fragment and grid wait until a page's fragment has a view before reading its
 * grid.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.ui.business.BrandHomeActivity;
import net.valritor.video.ui.me.vcs.CollectionFragment;
import net.valritor.video.ui.me.vcs.SubscriptionFragment;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user space: collections and subscriptions, one's own and another user's. */
public class MyVCSTest extends MeTest {

    @Test
    public void subscriptionsOpenOnTheirTabAndAreRemovedOrOpened() throws Exception {
        logIn();
        meTab().findViewById(R.id.ll_subscribe).performClick();
        MyVCSActivity vcs = open(MyVCSActivity.class, leaveMain());
        // The subscriptions entry opens on page 1; the collections entry opens on page 0.
        assertEquals(1, ((ViewPager) vcs.findViewById(R.id.vp_vcs)).getCurrentItem());
        waitUntil("the header", () -> "演示用户".equals(((TextView) vcs.findViewById(R.id.tv_vcs_name)).getText().toString()));
        GridView grid = grid(vcs, SubscriptionFragment.class);
        waitUntil("the subscriptions", () -> grid.getCount() == 1);

        // The cell is built fresh from the adapter, so its clicks reach the adapter's own
        // listeners.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("海风", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        cell.findViewById(R.id.image_iv).performClick();
        Intent brand = started();
        assertEquals(BrandHomeActivity.class.getName(), brand.getComponent().getClassName());
        // The brand screen receives the brand's id (11) under "Id" and its name under "name".
        assertEquals(11, brand.getIntExtra("Id", 0));
        assertEquals("海风", brand.getStringExtra("name"));

        cell.findViewById(R.id.remove_iv).performClick();
        confirm();
        waitUntil("the subscription removed", () -> grid.getCount() == 0);
        // The seed holds one subscription, so the subscribes table is empty after removing it.
        assertTrue(server.table("subscribes").isEmpty());
    }

    @Test
    public void collectionsPlayAndAreRemoved() throws Exception {
        logIn();
        meTab().findViewById(R.id.ll_collection).performClick();
        MyVCSActivity vcs = open(MyVCSActivity.class, leaveMain());
        assertEquals(0, ((ViewPager) vcs.findViewById(R.id.vp_vcs)).getCurrentItem());
        GridView grid = grid(vcs, CollectionFragment.class);
        waitUntil("the collections", () -> grid.getCount() == 2);

        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("冰箱除霜方法", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        cell.findViewById(R.id.image_iv).performClick();
        Intent play = started();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("videoId"));
        // The player gets the video id as a string and its channel id as an int.
        assertEquals(1, play.getIntExtra("channelid", 0));

        cell.findViewById(R.id.remove_iv).performClick();
        confirm();
        waitUntil("the collection removed", () -> grid.getCount() == 1);
        // Two of user 1's collections become one, both in the grid and on the server.
        assertEquals(1, owned("collections", "1"));
    }

    /** From the player, another user's space: no remove buttons; a private collection says so. */
    @Test
    public void anotherUsersPrivateCollectionSaysSo() throws Exception {
        logIn();
        // An explicit intent carrying user_id 12 opens another user's space, as the player would.
        MyVCSActivity vcs = open(MyVCSActivity.class, new Intent().putExtra("user_id", 12)
                .setClassName("net.valritor.video", MyVCSActivity.class.getName()));
        waitUntil("the header", () -> "只看不说".equals(((TextView) vcs.findViewById(R.id.tv_signature)).getText().toString()));
        Fragment collections = fragment(vcs, CollectionFragment.class);
        TextView sign = collections.getView().findViewById(R.id.tv_sign);
        waitUntil("the private sign", () -> vcs.getString(R.string.text_collection_private).equals(sign.getText().toString()));
        // A private collection shows no cells at all.
        assertEquals(0, ((GridView) collections.getView().findViewById(R.id.gv_main)).getCount());
    }

    static Fragment fragment(MyVCSActivity vcs, Class<?> type) {
        // A one-slot array lets the lambda hand back what it found. If several fragments match,
        // the last one in the manager's list wins.
        Fragment[] found = new Fragment[1];
        waitUntil("the tab page " + type.getSimpleName(), () -> {
            for (Fragment f : vcs.getSupportFragmentManager().getFragments()) {
                // A fragment counts as found only once its view exists, because callers read the
                // grid straight from that view.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * It waits for the page through fragment(), so a caller may call it right after opening the
     * screen.
     */
    static GridView grid(MyVCSActivity vcs, Class<?> type) {
        return fragment(vcs, type).getView().findViewById(R.id.gv_main);
    }
}
