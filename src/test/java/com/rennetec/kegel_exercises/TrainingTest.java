package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;

import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.workout.WorkoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.Trainer;

/**
 * A workout of 2 contractions of 1 s with 1 s rest, against the trainer.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    /**
     * The fff3 writes of one contraction and its rest: two of 8003 by the time the contraction
     * step shows, then 8001 and a000000000 by the relax step.
     */
    private static final List<String> ONE_CONTRACTION = Arrays.asList("8003", "8003", "8001", "a000000000");

    private final App app;
    private final Trainer trainer;

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh app and trainer; the
     * preferences are saved before App.afterFirstRun so the workout starts from these values.
     */
    public TrainingTest() {
        PrefUtils.saveGripCount(RuntimeEnvironment.getApplication(), 2);
        PrefUtils.saveGripTime(RuntimeEnvironment.getApplication(), 1);
        PrefUtils.saveRestTime(RuntimeEnvironment.getApplication(), 1);
        app = App.afterFirstRun();
        trainer = app.signInWithTrainer();
        app.click(R.id.start_workout);
        assertEquals(R.id.training, app.screen());
    }

    /**
     * label is a string resource id, resolved through the activity so it is compared with the text
     * the screen shows.
     */
    private void assertStep(int label, String countDown, String timer, String contractions) {
        assertEquals(app.activity.getString(label), app.text(R.id.training_label));
        assertEquals(countDown, app.text(R.id.training_count_down));
        assertEquals(timer, app.text(R.id.training_timer));
        assertEquals(contractions, app.text(R.id.contraction_count));
    }

    private int pressure() {
        return ((ProgressBar) app.view(R.id.pressure)).getProgress();
    }

    /**
     * Reads the graph view's private pressureData field by reflection, giving each value the graph
     * has taken in, in order; the test fails at run time if the field is renamed.
     */
    private List<?> graph() {
        return ReflectionHelpers.getField(app.view(R.id.graph_view), "pressureData");
    }

    /**
     * The checked play button stands for a running workout: play turns it on, and it goes off when
     * the workout ends, is paused or loses the trainer.
     */
    private boolean playing() {
        return ((Checkable) app.view(R.id.play_btn)).isChecked();
    }

    @Test
    public void playRunsTheStepsAndDrivesTheTrainer() {
        // Before play the timer holds the whole workout, 2 × (1 s + 1 s) = 4 s.
        assertEquals("0 min 4 s", app.text(R.id.training_timer));
        assertEquals("0 / 2", app.text(R.id.contraction_count));
        app.click(R.id.play_btn);
        assertTrue(playing());
        // Play first counts down 3, 2, 1 through ready, set and go, one second each, leaving the
        // time left and the count alone.
        assertStep(R.string.ready, "3", "0 min 4 s", "0 / 2");
        app.waitFor(1000);
        assertStep(R.string.set, "2", "0 min 4 s", "0 / 2");
        app.waitFor(1000);
        assertStep(R.string.go, "1", "0 min 4 s", "0 / 2");
        // Nothing reaches fff3 during the countdown; the writes begin with the first contraction.
        assertEquals(Arrays.asList(), trainer.written("fff3"));
        app.waitFor(1000);
        // From here each step lasts 1 s, so the countdown shows 1, and the count rises as a
        // contraction starts: 1 / 2 with 3 s left.
        assertStep(R.string.keep_contracting, "1", "0 min 3 s", "1 / 2");
        assertEquals(Arrays.asList("8003", "8003"), trainer.written("fff3"));
        app.waitFor(1000);
        assertStep(R.string.relax, "1", "0 min 2 s", "1 / 2");
        assertEquals(ONE_CONTRACTION, trainer.written("fff3"));
        app.waitFor(1000);
        assertStep(R.string.keep_contracting, "1", "0 min 1 s", "2 / 2");
        app.waitFor(1000);
        assertStep(R.string.relax, "1", "0 min 0 s", "2 / 2");
        app.waitFor(1000);
        // After the last rest the label reads finished, the countdown is blank and play turns off.
        assertStep(R.string.finished, "", "0 min 0 s", "2 / 2");
        assertFalse(playing());
        // Two contractions give fff3 2 × 4 = 8 writes.
        assertEquals(2 * ONE_CONTRACTION.size(), trainer.written("fff3").size());
        // sendPressure returns false once the workout is over: either fff4 notifications are off
        // or the trainer is no longer connected.
        assertFalse(trainer.sendPressure(600));
    }

    @Test
    public void pressureFollowsTheTrainerAndPauseResumes() {
        app.click(R.id.play_btn);
        // 3000 ms covers the countdown, so the pressure arrives during the first contraction.
        app.waitFor(3000);
        // The trainer sends 2400 / 6 = 400, and the bar shows 2400, so the app scales the reading
        // back up.
        assertTrue(trainer.sendPressure(2400));
        app.idle();
        assertEquals(2400, pressure());
        assertEquals(Arrays.asList(2400), graph());
        // A 4-byte value on fff4 adds nothing to the graph, unlike the 5-byte pressure readings.
        trainer.notify("fff4", new byte[]{1, 2, 3, 4});
        app.idle();
        assertEquals(1, graph().size());

        // Pausing freezes the step: three more seconds pass in the first contraction, and pressure
        // sent while paused leaves the bar at 2400.
        app.click(R.id.play_btn);
        assertFalse(playing());
        app.waitFor(3000);
        assertStep(R.string.keep_contracting, "1", "0 min 3 s", "1 / 2");
        trainer.sendPressure(600);
        app.idle();
        assertEquals(2400, pressure());

        // Resuming goes on to the relax step with 2 s left, and readings reach the bar and graph
        // again.
        app.click(R.id.play_btn);
        assertTrue(playing());
        assertStep(R.string.relax, "1", "0 min 2 s", "1 / 2");
        trainer.sendPressure(600);
        app.idle();
        assertEquals(600, pressure());
        assertEquals(Arrays.asList(2400, 600), graph());
    }

    @Test
    public void aLostConnectionPausesAndRetryReconnects() {
        app.click(R.id.play_btn);
        app.waitFor(3000);
        // A dropped link pauses the workout and shows the lost-connection dialog; two more seconds
        // then pass with no new fff3 writes and no change of step.
        trainer.dropConnection();
        app.idle();
        assertFalse(playing());
        assertEquals(app.activity.getString(R.string.lost_connection), app.text(android.R.id.message));
        app.waitFor(2000);
        assertEquals(Arrays.asList("8003", "8003"), trainer.written("fff3"));
        assertStep(R.string.keep_contracting, "1", "0 min 3 s", "1 / 2");

        // The dialog's positive button retries: with the trainer off the retry fails and shows
        // can_not_reconnect; with it on the trainer reconnects and play resumes at the relax step.
        trainer.switchOn(false);
        app.click(android.R.id.button1);
        assertFalse(trainer.isConnected());
        assertEquals(app.activity.getString(R.string.can_not_reconnect), app.text(android.R.id.message));

        trainer.switchOn(true);
        app.click(android.R.id.button1);
        assertTrue(trainer.isConnected());
        app.click(R.id.play_btn);
        assertStep(R.string.relax, "1", "0 min 2 s", "1 / 2");
    }

    @Test
    public void backReturnsToTheWorkoutTab() {
        // Back leaves training for the workout tab, with the bottom menu and the start button
        // shown again.
        app.click(R.id.back_btn);
        assertTrue(app.fragment() instanceof WorkoutFragment);
        assertEquals(View.VISIBLE, app.view(R.id.bottom_menu).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.start_workout).getVisibility());
    }
}
