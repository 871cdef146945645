/*
 * Robolectric tests of the workout tab, each starting past the first run. Each of the three values
 * sits in a picker view with its own value text and increase and decrease buttons, reached through
 * value and clickIn. The tests set those texts directly. They then check what the tab saves in the
 * preferences, shows as the total and passes on when start is clicked, with and without the
 * trainer.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.ui.fragment.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Trainer;

/**
 * The workout tab: its three values, the total time, and the start of a workout.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {
    private final App app;

    public WorkoutTest() {
        app = App.afterFirstRun();
    }

    /**
     * The three pickers share the child ids value, increase and decrease, so a child is looked up
     * within its own picker's view.
     */
    private TextView value(int picker) {
        return app.view(picker).findViewById(R.id.value);
    }

    private void clickIn(int picker, int button) {
        app.view(picker).findViewById(button).performClick();
    }

    @Test
    public void valuesWrapSaveAndSetTheTotal() {
        // Defaults: 45 contractions of 5 s with 3 s rest give 45 × (5 + 3) = 360 s, shown as 6 min
        // 0 s.
        assertEquals("45", value(R.id.contraction_value).getText().toString());
        assertEquals("5", value(R.id.contraction_time).getText().toString());
        assertEquals("3", value(R.id.rest_time).getText().toString());
        assertEquals("6 min 0 s", app.text(R.id.total_time));
        assertEquals(View.VISIBLE, app.view(R.id.help).getVisibility());
        assertEquals(View.GONE, app.view(R.id.conn_status).getVisibility());

        // Values wrap at both ends of 1 to 999: 1 decreased gives 999, and 999 increased gives 1.
        value(R.id.contraction_value).setText("1");
        clickIn(R.id.contraction_value, R.id.decrease);
        assertEquals("999", value(R.id.contraction_value).getText().toString());
        clickIn(R.id.contraction_value, R.id.increase);
        assertEquals("1", value(R.id.contraction_value).getText().toString());
        value(R.id.contraction_time).setText("999");
        clickIn(R.id.contraction_time, R.id.increase);
        assertEquals("1", value(R.id.contraction_time).getText().toString());
        // rest_time still holds its default of 3, so decrease gives 2.
        clickIn(R.id.rest_time, R.id.decrease);
        assertEquals("2", value(R.id.rest_time).getText().toString());

        // Setting the text alone saves a value; with the 1 s and 2 s saved by the clicks, the
        // total becomes 30 × (1 + 2) = 90 s, shown as 1 min 30 s.
        value(R.id.contraction_value).setText("30");
        assertEquals(30, (int) PrefUtils.getGripCount(app.activity));
        assertEquals(1, (int) PrefUtils.getGripTime(app.activity));
        assertEquals(2, (int) PrefUtils.getRestTime(app.activity));
        assertEquals("1 min 30 s", app.text(R.id.total_time));
        // An empty count goes on from the last saved one, 30, so increase gives 31.
        value(R.id.contraction_value).setText("");
        clickIn(R.id.contraction_value, R.id.increase);
        assertEquals("31", value(R.id.contraction_value).getText().toString());

        // reset_all restores the defaults in both the texts and the preferences.
        app.click(R.id.reset_all);
        assertEquals("45", value(R.id.contraction_value).getText().toString());
        assertEquals(45, (int) PrefUtils.getGripCount(app.activity));
        assertEquals(5, (int) PrefUtils.getGripTime(app.activity));
        assertEquals(3, (int) PrefUtils.getRestTime(app.activity));
    }

    @Test
    public void startFixesEmptyAndOutOfRangeValues() {
        // Start fixes each value before it goes on: the emptied count falls back to 12, set just
        // before, 0 is raised to 1 and 1500 lowered to 999.
        value(R.id.contraction_value).setText("12");
        value(R.id.contraction_value).setText("");
        value(R.id.contraction_time).setText("0");
        value(R.id.rest_time).setText("1500");
        app.click(R.id.start_workout);
        assertEquals("12", value(R.id.contraction_value).getText().toString());
        assertEquals("1", value(R.id.contraction_time).getText().toString());
        assertEquals("999", value(R.id.rest_time).getText().toString());
    }

    @Test
    public void readySelectsTheMassageTab() {
        // The ready button opens the massage tab and selects it in the bottom menu as well.
        app.click(R.id.ready);
        assertEquals(R.id.massage, app.screen());
        assertEquals(R.id.massage, ((BottomNavigationView) app.view(R.id.bottom_menu)).getSelectedItemId());
    }

    @Test
    public void startAsksForTheTrainerUntilItIsConnected() {
        // Start shows pair_device while no address is saved, connect_device once one is saved but
        // not connected, and connecting while a connection is under way; the tab stays open in
        // each case.
        app.click(R.id.start_workout);
        assertEquals(View.VISIBLE, app.view(R.id.pair_alert).getVisibility());
        assertEquals(app.activity.getString(R.string.pair_device), app.text(R.id.alert_msg));

        PrefUtils.saveMac(app.activity, Trainer.ADDRESS);
        app.click(R.id.start_workout);
        assertEquals(app.activity.getString(R.string.connect_device), app.text(R.id.alert_msg));

        // The connection stays under way until the connection the Trainer posts to the main looper
        // runs, so the click finds it still connecting.
        new Trainer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleProvider.getInstance().startConnection(app.activity, Trainer.ADDRESS, result -> { });
        app.view(R.id.start_workout).performClick();
        assertEquals(app.activity.getString(R.string.connecting), app.text(R.id.alert_msg));
        assertEquals(R.id.workout, app.screen());
    }

    @Test
    public void startOpensTrainingWithTheValuesWhenConnected() {
        // Start passes the count as typed and the times in milliseconds: 5 s and 3 s become 5000
        // and 3000.
        app.signInWithTrainer();
        value(R.id.contraction_value).setText("10");
        app.click(R.id.start_workout);
        assertEquals(R.id.training, app.screen());
        Bundle args = app.fragment().getArguments();
        assertEquals(10, args.getInt(Constants.CONTR_COUNT_KEY));
        assertEquals(5000, args.getInt(Constants.CONTR_TIME_KEY));
        assertEquals(3000, args.getInt(Constants.REST_TIME_KEY));
        assertEquals(View.GONE, app.view(R.id.bottom_menu).getVisibility());
    }
}
