/*
 * Drives the splash screen, the app-open analytics and the saved login through Robolectric with a
 * paused main looper, so time moves only when a test idles it. The analytics checks read the lines
 * that ShadowLog captured under the FlurryAgent tag, and appOpenEvents reduces them to the call
 * names for the Application Open event. The login test works on the static Common.userDetail and
 * leaves it null when it ends.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 and 2: the start through the splash, the foreground/background events, the saved login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsThenOpensSearchAfterThreeSecondsWithFade() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FlurryAndroidApplication);
        // The application's onCreate has already run when the test body starts, so its init call
        // is already in the log.
        assertTrue(flurryLog().contains("init YOUR_FLURRY_API_KEY"));

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(DrawerTest.shownText(splash).contains(splash.getString(R.string.lbl_splash_subtitle)));
        // 2900 ms is just short of the three-second delay, so no next screen has been started yet;
        // 100 ms more reaches 3000 ms and the start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.activityfadein, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.splashfadeout, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void splashRecreatedByRotationShowsAgainAndOpensSearchOnce() {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The recreate comes one second into the delay; the idle of 3000 ms that follows covers
        // the rest of any delay still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.recreate();
        ActivitySplash splash = controller.get();
        assertTrue(DrawerTest.shownText(splash).contains(splash.getString(R.string.lbl_splash_subtitle)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(ActivitySearch.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second getNextStartedActivity returning null proves that only one start was recorded
        // across both splash instances.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appOpenIsLoggedOnFirstResumeAndEndedWhenTheLastActivityStops() {
        ActivityController<ActivityLanguage> first = Robolectric.buildActivity(ActivityLanguage.class).setup();
        // setup runs create, start and resume, so the first resume logs the open event exactly
        // once.
        assertEquals(Arrays.asList("logEvent"), appOpenEvents());

        // Moving to a second screen keeps the app in the foreground.
        ActivityController<ActivityHelp> second = Robolectric.buildActivity(ActivityHelp.class).setup();
        // The second screen was started before the first stops, so Foreground's started count
        // stays above 0 and no endTimedEvent is logged.
        first.pause().stop();
        assertEquals(Arrays.asList("logEvent"), appOpenEvents());

        // Stopping the last started activity takes the count to 0 while in the foreground, which
        // ends the timed event.
        second.pause().stop();
        assertEquals(Arrays.asList("logEvent", "endTimedEvent"), appOpenEvents());
    }

    @Test
    public void loginIsSavedAndRestoredAndRemovedWhenCleared() {
        Common.userDetail = new UserDetails();
        Common.userDetail.setToken("Bearer saved-token");
        // serializeUserDetails writes the static Common.userDetail and deSerializeUserDetails
        // reads it back into the same field, so nulling it in between shows the token came from
        // the file.
        Common.serializeUserDetails();
        Common.userDetail = null;
        Common.deSerializeUserDetails();
        assertEquals("Bearer saved-token", Common.userDetail.getToken());

        // Serializing no login deletes the file, so nothing comes back.
        Common.userDetail = null;
        Common.serializeUserDetails();
        Common.deSerializeUserDetails();
        assertNull(Common.userDetail);
    }

    private static List<String> flurryLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
            messages.add(item.msg);
        return messages;
    }

    /** The FlurryAgent calls for the "Application Open" event, by method name. */
    private static List<String> appOpenEvents() {
        // Collects the call names in log order, so a repeated event shows up as a repeated entry.
        List<String> calls = new ArrayList<>();
        for (String message : flurryLog())
            if (message.contains(" Application Open "))
                calls.add(message.substring(0, message.indexOf(' ')));
        return calls;
    }
}
