/*
 * Covers the launcher's splash, the start screen and the sample screen, plus the app tiles and
 * options menu that both StartActivity and ImportPic carry. The splash test pauses the
 * choreographer and uses frames(), which advances the main looper clock in 15 ms steps so that
 * animations get frame callbacks as on a device. Screen changes are checked through the intent
 * each activity starts, either with Screens.next or with shadowOf(...).getNextStartedActivity().
 * The tile and menu tests loop over both classes and build each one fresh.
 */
package com.selvinor.sketchphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The launcher's splash, the home screen and the sample screen; tiles and menu also on ImportPic. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Image ids in the order the splash shows them: IMAGES[i] is image i+1.
     */
    private static final int[] IMAGES = {R.id.ivImg1, R.id.ivImg2, R.id.ivImg3, R.id.ivImg4};

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Lets ms pass a frame at a time, as a screen that draws sees it. */
    private static void frames(int ms) {
        // 900 ms gives 60 steps; an ms value that is not a multiple of 15 takes one extra step.
        for (int t = 0; t < ms; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    @Test
    public void splashFadesInImagesInTurnThenOpensHome() throws Exception {
        ShadowChoreographer.setPaused(true); // frames come with the clock, not all at once
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The field is private, so reflection is used to read it and check that the ad is already
        // loaded after setup.
        Field ad = SplashScreenActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        assertTrue("its interstitial is requested at start",
                ((InterstitialAd) ad.get(splash)).isLoaded());
        // Each 600 ms fade shows the next image as it ends; checked halfway through each fade.
        for (int shown = 1; shown <= 4; shown++) {
            for (int i = 0; i < 4; i++) {
                assertEquals("image " + (i + 1) + " with " + shown + " shown", i < shown,
                        splash.findViewById(IMAGES[i]).getVisibility() == View.VISIBLE);
            }
            assertFalse(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Checks fall at 0, 900, 1500 and 2100 ms: with 600 ms fades ending at 600, 1200, 1800
            // and 2400, each check after the first lands halfway through a fade, never on its end.
            frames(shown == 1 ? 900 : 600);
        }
        frames(600); // 3 s in all
        assertTrue(splash.isFinishing());
        // Screens.next checks that the started intent names StartActivity and then starts it.
        Screens.next(splash, StartActivity.class);
    }

    @Test
    public void sketchEffectOpensImportScreen() {
        StartActivity start = start();
        start.findViewById(R.id.btnSketchEffect).performClick();
        Screens.next(start, ImportPic.class);
    }

    @Test
    public void sampleOpensSampleScreenWithTheSampleImage() {
        StartActivity start = start();
        start.findViewById(R.id.btnSempleImg).performClick();
        SampleActivity sample = Screens.next(start, SampleActivity.class);
        ViewGroup content = sample.findViewById(android.R.id.content);
        // The sample image is the second child of the layout's root; comparing intrinsic widths
        // with R.drawable.sample shows it holds that drawable.
        ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertNotNull(image.getDrawable());
        assertEquals(sample.getDrawable(R.drawable.sample).getIntrinsicWidth(), image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void appTilesOpenTheirStorePages() {
        // Storage is granted before either screen is built, because ImportPic is built too.
        Screens.grantStorage();
        for (Class<? extends Activity> screen : new Class[] {StartActivity.class, ImportPic.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Set<String> pages = new HashSet<>();
            for (int id : new int[] {R.id.imgApp1, R.id.imgApp2, R.id.imgApp3, R.id.imgApp4}) {
                activity.findViewById(id).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // Each tile must start a VIEW intent on a market: details URI with a package-like
                // id; the set below must end with 4 entries per screen, so no two tiles share a
                // link.
                assertTrue(intent.getDataString(), intent.getDataString().matches("market://details\\?id=[\\w.]+"));
                pages.add(intent.getDataString());
            }
            assertEquals(screen.getSimpleName(), 4, pages.size());
        }
    }

    @Test
    public void optionsMenuLinksRatesAndShares() {
        Screens.grantStorage();
        for (Class<? extends Activity> screen : new Class[] {StartActivity.class, ImportPic.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Four menu items: more apps, privacy, share and rate.
            assertEquals(4, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
            shadowOf(activity).clickMenuItem(R.id.action_more_app);
            Intent more = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertEquals("market://search?q=pub:" + PublisherInfo.publisherName, more.getDataString());

            shadowOf(activity).clickMenuItem(R.id.action_privacy);
            Intent privacy = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, privacy.getAction());
            // Only the privacy link's scheme is checked, not its address.
            assertEquals("https", privacy.getData().getScheme());

            shadowOf(activity).clickMenuItem(R.id.action_share_app);
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            // The shared text must contain the app's name.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

            // checkActivities(true) makes startActivity fail when nothing resolves the intent, so
            // with no market app installed the rate item shows this toast instead; it is switched
            // off again before the next screen's pass.
            shadowOf(activity.getApplication()).checkActivities(true);
            // Clearing earlier toasts ensures that the text read below comes from the rate click.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.action_rate);
            // The expected text starts with a space, exactly as the screen shows it.
            assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
            shadowOf(activity.getApplication()).checkActivities(false);
        }
    }
}
