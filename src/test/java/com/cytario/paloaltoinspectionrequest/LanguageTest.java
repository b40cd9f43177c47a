/*
 * Taps each language button on a new ActivityLanguage and checks the code left in Common.lang, the
 * default Locale's language, and that the activity finishes. The default Locale saved when the
 * test object is made is restored after each test.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Job 21: the language screen's buttons set the locale and Common.lang, then close the screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void eachButtonSetsTheMappedLanguageAndFinishes() {
        // The Spanish button stores es_sp in Common.lang, while the Locale language is es.
        assertEquals("es_sp", tap(R.id.buttonSpanish));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("en_US", tap(R.id.buttonEnglish));
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    /**
     * A new activity is built for each tap, because the tap finishes it.
     */
    private static String tap(int buttonId) {
        Activity activity = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return Common.lang;
    }
}
