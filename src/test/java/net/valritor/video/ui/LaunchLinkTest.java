/*
 * Starts LaunchActivity with a VIEW intent carrying a valritorvideo link and reads what it started
 * from its shadow. A merchant link starts MainActivity and then the merchant page. A play link
 * starts the player with the video id and channel 1. A link with no usable id starts only
 * SplashActivity.
 */
package net.valritor.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.valritor.video.AppTest;
import net.valritor.video.ui.business.BusinessDetailActivity;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links that open the app (the manifest's valritorvideo scheme). */
public class LaunchLinkTest extends AppTest {

    /**
     * Each link gets a fresh LaunchActivity; 2 s of looper time let it start its activities, and
     * it must have finished itself.
     */
    private static ShadowActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idle(Duration.ofSeconds(2));
        assertTrue(launch.isFinishing());
        return shadowOf(launch);
    }

    @Test
    public void companyLinkOpensTheMainScreenThenTheMerchant() {
        // The percent-encoded name must arrive decoded in the "name" extra.
        ShadowActivity launch = open("valritorvideo://open?company_id=12&name=%E6%B5%B7%E5%B0%94");
        // The shadow hands back started activities most recent first, so the merchant page comes
        // out before MainActivity.
        Intent merchant = launch.getNextStartedActivity(); // the last one started
        assertEquals(BusinessDetailActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals(12, merchant.getIntExtra("Id", 0));
        assertEquals("海尔", merchant.getStringExtra("name"));
        assertEquals(MainActivity.class.getName(), launch.getNextStartedActivity().getComponent().getClassName());
    }

    /** Links passed on by messengers get more parameters after the video id. */
    @Test
    public void videoLinkOpensThePlayerEvenWithMoreParameters() {
        for (String link : new String[]{"valritorvideo://play?id=2", "valritorvideo://play?id=3&from=singlemessage"}) {
            Intent player = open(link).getNextStartedActivity();
            assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
            // The expected id is the one character after the first '=': for
            // "play?id=3&from=singlemessage" that is "3", so extra parameters must not leak into
            // the id.
            assertEquals(link.substring(link.indexOf('=') + 1, link.indexOf('=') + 2), player.getStringExtra("videoId"));
            assertEquals(1, player.getIntExtra("channelid", 0));
        }
    }

    /** A link without a usable video or merchant id starts the app as usual, once. */
    @Test
    public void aLinkWithoutAnIdStartsTheAppAsUsual() {
        for (String link : new String[]{"valritorvideo://open", "valritorvideo://play?id=", "valritorvideo://play?id=abc",
                "valritorvideo://open?company_id=abc&name=x", "valritorvideo://open&name=x", "valritorvideo://play?id=3&"}) {
            ShadowActivity launch = open(link);
            assertEquals(link, SplashActivity.class.getName(), launch.getNextStartedActivity().getComponent().getClassName());
            // A second read being null shows that SplashActivity was the only activity started.
            assertNull(link, launch.getNextStartedActivity());
        }
    }
}
