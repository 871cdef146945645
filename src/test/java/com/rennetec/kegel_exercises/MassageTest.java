/*
 * Checks the massage tab against the Trainer: which mode buttons light up, whether the hexagon
 * animation runs, and the exact strings written to the fff3 characteristic as a mode loops,
 * changes intensity, stops or is left. openWithTrainer signs in connected and pauses frame
 * callbacks, so waitFor alone decides when each timed step goes out.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennetec.kegel_exercises.datastore.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.Trainer;

/**
 * The massage tab: modes, intensity and the patterns the trainer receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MassageTest {
    /**
     * The string the trainer receives when a mode stops, whether from a second tap on it or from
     * leaving the tab.
     */
    private static final String STOP = "a000000000";

    private final App app;

    public MassageTest() {
        app = App.afterFirstRun();
    }

    private boolean hexagonCircles() {
        // hexAnim is a private field of the current screen's fragment, read by reflection, so
        // renaming it breaks these checks.
        return ReflectionHelpers.<AnimatorSet>getField(app.fragment(), "hexAnim").isRunning();
    }

    private int background(int id) {
        // Compares the resource id Robolectric recorded when the background drawable was created,
        // so button states are told apart by their drawable resource.
        return shadowOf(app.view(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Robolectric plays a running animation to its end whenever the looper idles, and the
     * hexagon's animation runs as long as a mode does: from here on, frames come only as time
     * passes.
     */
    private Trainer openWithTrainer() {
        Trainer trainer = app.signInWithTrainer();
        app.click(R.id.massage);
        ShadowChoreographer.setPaused(true);
        return trainer;
    }

    @Test
    public void aModeLoopsItsStepsAtTheChosenIntensity() {
        Trainer trainer = openWithTrainer();
        assertEquals(33, ((SeekBar) app.view(R.id.intenstity_bar)).getProgress());

        // Steady: strength 5 × (10 + 33 × 0.4 = 23) = 115 for 600 ms, again 100 ms before it ends.
        app.click(R.id.massage_steady);
        assertEquals(R.drawable.ic_pink_circle, background(R.id.massage_steady));
        assertEquals(R.drawable.ic_white_circle, background(R.id.massage_wave));
        assertEquals(app.activity.getColor(R.color.dark_blue), ((TextView) app.view(R.id.steady_txt)).getCurrentTextColor());
        assertTrue(hexagonCircles());
        assertEquals(Arrays.asList("a073005802"), trainer.written("fff3"));
        // At 500 ms the first step is 100 ms from its end, so exactly one more copy has been
        // written.
        app.waitFor(500);
        assertEquals(Arrays.asList("a073005802", "a073005802"), trainer.written("fff3"));

        // + moves the intensity by 10, saved, from the next step: 5 × (10 + 43 × 0.4 = 27) = 135.
        app.click(R.id.increase);
        assertEquals(43, PrefUtils.getMsgIntensity(app.activity));
        app.waitFor(500);
        assertEquals("a087005802", trainer.written("fff3").get(2));

        app.click(R.id.massage_steady);
        assertEquals(STOP, trainer.written("fff3").get(3));
        assertEquals(R.drawable.ic_white_circle, background(R.id.massage_steady));
        assertFalse(hexagonCircles());
        app.waitFor(2000);
        // Two seconds after the stop nothing more is written, so the loop's pending step was
        // cancelled with it.
        assertEquals(4, trainer.written("fff3").size());
    }

    @Test
    public void aPatternWrapsToItsFirstStepAndLeavingStopsIt() {
        Trainer trainer = openWithTrainer();
        // Intermittent: strength 5 for 500 ms, then 0 for 1200 ms.
        app.click(R.id.massage_intermittent);
        // With each step sent 100 ms before the previous one ends, the pause goes out at 500 − 100
        // = 400 ms and the wrap back to the first step at 400 + 1200 − 100 = 1500 ms.
        app.waitFor(400);
        app.waitFor(1100);
        assertEquals(Arrays.asList("a07300f401", "a00000b004", "a07300f401"), trainer.written("fff3"));

        app.click(R.id.account);
        // Switching to the account tab stops the running mode just as a second tap would, so STOP
        // is the fourth write.
        assertEquals(STOP, trainer.written("fff3").get(3));
        app.waitFor(2000);
        assertEquals(4, trainer.written("fff3").size());
    }

    @Test
    public void withoutTheTrainerTheAlertAsksForIt() {
        app.click(R.id.massage);
        app.click(R.id.massage_wave);
        // With no saved address the alert asks to pair, and the hexagon does not move.
        assertEquals(View.VISIBLE, app.view(R.id.pair_alert).getVisibility());
        assertEquals(app.activity.getString(R.string.pair_device), app.text(R.id.alert_msg));
        assertFalse(hexagonCircles());

        PrefUtils.saveMac(app.activity, Trainer.ADDRESS);
        app.click(R.id.massage_wave);
        app.click(R.id.massage_wave);
        // Once an address is saved but nothing is connected, the alert asks to connect instead,
        // and the mode's circle turns green.
        assertEquals(app.activity.getString(R.string.connect_device), app.text(R.id.alert_msg));
        assertEquals(R.drawable.ic_green_circle, shadowOf(((ImageView) app.view(R.id.msg_mode_back)).getDrawable()).getCreatedFromResId());
    }
}
