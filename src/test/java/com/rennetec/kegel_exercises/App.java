package com.rennetec.kegel_exercises;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.rennetec.kegel_exercises.ui.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * MainActivity as a user drives it: started, clicked, and left to run for a while.
 */
public class App {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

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

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the splash delay pass.
     */
    public App pastSplash() {
        wait(1500);
        return this;
    }
}
