package com.rennetec.kegel_exercises;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.rennetec.kegel_exercises.ble.BleClient;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.providers.TrainingProvider;
import com.rennetec.kegel_exercises.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.Trainer;

/**
 * MainActivity as a user drives it: started, clicked, and left to run for a while.
 */
public class App {
    private final ActivityController<MainActivity> controller;
    public MainActivity activity;

    /**
     * A new start of the app, as in a new process: its singletons start afresh.
     */
    public App() {
        for (Class<?> singleton : new Class<?>[]{BleClient.class, BleProvider.class, TrainingProvider.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The activity made anew with its saved state, as on a rotation.
     */
    public void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    public NavHostFragment navHost() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    public NavController nav() {
        return navHost().getNavController();
    }

    public int screen() {
        return nav().getCurrentDestination().getId();
    }

    public Fragment fragment() {
        return navHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The view with this id on top: in the newest dialog showing that has it, else on the screen.
     */
    public <T extends View> T view(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            T view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Signs in with the trainer switched on and its address saved: the app connects to it.
     */
    public Trainer signInWithTrainer() {
        Trainer trainer = new Trainer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrefUtils.saveMac(activity, Trainer.ADDRESS);
        activity.showLoggedScreen();
        idle();
        return trainer;
    }

    /**
     * Started once the first run is over, past the splash: on the workout tab.
     */
    public static App afterFirstRun() {
        PrefUtils.setNotFirstTime(RuntimeEnvironment.getApplication());
        return new App().pastSplash();
    }

    /**
     * Lets the splash delay pass.
     */
    public App pastSplash() {
        waitFor(1500);
        return this;
    }
}
