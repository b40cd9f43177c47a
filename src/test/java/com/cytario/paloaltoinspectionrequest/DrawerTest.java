/*
 * Checks the four drawer entries of the permit screen: before each test the drawer is opened on a
 * freshly built, empty ActivityPermitInspection, and tap clicks an entry of the drawer's ListView
 * by position. open checks the screen started for a result and its request code, builds that
 * screen from the recorded intent and closes it with home-up. shownText and collect gather every
 * TextView's text under the content view, and AppStartTest uses shownText too.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 18: the drawer on the permit screen opens About us, Help, Feedback and the store. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private ActivityPermitInspection permitScreen;

    @Before
    public void openDrawerOnEmptyPermitScreen() {
        // Reset comes before building the screen so that the screen reads the emptied managers in
        // its onCreate.
        TestSupport.reset(); // empty permit and inspection managers
        permitScreen = Robolectric.buildActivity(ActivityPermitInspection.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) permitScreen.findViewById(R.id.drawer_layout);
        // Opened without animation, so no looper idling is needed before an entry is tapped.
        drawer.openDrawer(permitScreen.findViewById(R.id.relaitveLayout_rightDrawer), false);
    }

    @Test
    public void firstThreeEntriesOpenTheirScreens() {
        Activity about = open(0, ActivityAboutUs.class, Constants.ACTIVITY_ABOUTUS);
        assertTrue(shownText(about).contains(about.getString(R.string.txt_about_us_text)));
        assertTrue(shownText(about).contains("Version: 1.0"));

        Activity help = open(1, ActivityHelp.class, Constants.ACTIVITY_HELP);
        assertTrue(shownText(help).contains(help.getString(R.string.txt_help_text)));

        Activity feedback = open(2, ActivityFeedBack.class, Constants.ACTIVITY_FEEDBACK);
        assertTrue(shownText(feedback).contains(feedback.getString(R.string.txt_feedback_text)));
        TextView email = (TextView) feedback.findViewById(R.id.textViewFeedbackEmail);
        // getUrls returns the URL spans in the text, and the first one must be the mailto address.
        assertEquals("mailto:permits@city.example", email.getUrls()[0].getURL());
    }

    @Test
    public void fourthEntryStartsTheStore() {
        // The store entry is started without a result, so it is read with getNextStartedActivity;
        // only the action and the market scheme are checked, not the rest of the URI.
        tap(3);
        Intent store = shadowOf(permitScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }

    /** Taps the entry, checks the screen started for its result, starts it; home-up closes it. */
    private Activity open(int position, Class<? extends Activity> screen, int requestCode) {
        tap(position);
        // getNextStartedActivityForResult takes the recorded start off the queue, so each open
        // call sees only the start made by its own tap.
        ShadowActivity.IntentForResult started = shadowOf(permitScreen).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Robolectric records starts without running them, so the screen is built from the
        // recorded intent to check its content.
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        // clickMenuItem with android.R.id.home sends the up button through the screen's
        // options-item handling, after which the screen must be finishing.
        shadowOf(opened).clickMenuItem(android.R.id.home);
        assertTrue(opened.isFinishing());
        return opened;
    }

    private void tap(int position) {
        ListView list = (ListView) permitScreen.findViewById(R.id.right_drawer);
        // getView builds a fresh row for the click, and the position is also passed as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Every text shown on the screen, one per line. */
    static String shownText(Activity activity) {
        StringBuilder text = new StringBuilder();
        // Starting at android.R.id.content leaves out the action bar and window decor; unlike
        // AppStart's printTexts, hidden views and empty texts are included.
        collect(activity.findViewById(android.R.id.content), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
