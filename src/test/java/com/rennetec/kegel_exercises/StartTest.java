/*
 * Robolectric tests of the screen that follows the splash: get-started, flagged as the first run,
 * the first time, and the workout tab with the bottom menu shown after that, the menu staying
 * hidden until then.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensGetStartedOnTheFirstRun() {
        App app = new App();
        assertEquals(R.id.splash, app.screen());
        assertEquals(View.GONE, app.view(R.id.bottom_menu).getVisibility());

        // Splitting the wait pins the splash delay between 1400 ms and 1500 ms.
        app.waitFor(1400);
        assertEquals(R.id.splash, app.screen());
        app.waitFor(100);
        assertEquals(R.id.get_started, app.screen());
        assertTrue(app.fragment().getArguments().getBoolean("is_first"));
        assertEquals(View.GONE, app.view(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void splashOpensTheWorkoutTabOnceTheFirstRunIsOver() {
        App app = App.afterFirstRun();
        assertEquals(R.id.workout, app.screen());
        assertEquals(View.VISIBLE, app.view(R.id.bottom_menu).getVisibility());
    }
}
