/*
 * Checks the first-run flow: SplashActivity shows a year range, then after a delay gives way to
 * AgreementActivity, whose accept opens LoginActivity and is remembered, while decline or Back
 * leave without a next screen. Screens.launch starts the launcher activity and Screens.follow
 * returns the activity the previous one started; the remembered choice carries over between
 * launches inside one test.
 */
package com.lanvifen.app;

import android.app.Activity;
import android.widget.TextView;

import com.lanvifen.app.ui.main.activity.AgreementActivity;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashShowsYearsThenTheAgreementWhichOnAcceptingOpensLoginAndIsRemembered() throws Exception {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        // The range runs from 2011 to the current year, so the expected text reads the year at run
        // time.
        assertEquals("2011-" + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) splash.findViewById(R.id.splash_years)).getText().toString());
        // Nothing starts before the splash delay; 2000 ms of idling is enough for it to pass.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Screens.idle(2000);
        assertTrue(splash.isFinishing());
        Activity agreement = Screens.follow(splash);
        assertTrue(agreement instanceof AgreementActivity);

        agreement.findViewById(R.id.agreement_accept).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(Screens.follow(agreement) instanceof LoginActivity);

        // A later launch after accepting skips the agreement and goes straight to LoginActivity.
        Activity next = Screens.launch();
        Screens.idle(2000);
        assertTrue(Screens.follow(next) instanceof LoginActivity);
    }

    @Test
    public void decliningTheAgreementOrBackOnTheSplashLeavesTheApp() throws Exception {
        Activity splash = Screens.launch();
        Screens.idle(2000);
        Activity agreement = Screens.follow(splash);
        agreement.findViewById(R.id.agreement_decline).performClick();
        assertTrue(agreement.isFinishing());
        assertNull(shadowOf(agreement).getNextStartedActivity());

        // Declining is not remembered: the next launch shows the agreement again.
        Activity again = Screens.launch();
        Screens.idle(2000);
        assertTrue(Screens.follow(again) instanceof AgreementActivity);

        Activity left = Screens.launch();
        // Back during the splash stops its transition, so nothing starts even after the delay.
        left.onBackPressed();
        Screens.idle(2000);
        assertNull(shadowOf(left).getNextStartedActivity());
    }
}
