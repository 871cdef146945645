/*
 * Shows a splash layout for 1.5 seconds each time the fragment starts, then opens the get-started
 * screen on first launch or the workout screen otherwise. The delay is posted in onStart and every
 * pending callback is removed in onStop, so leaving early cancels navigation and coming back
 * restarts the full delay.
 */
package com.rennetec.kegel_exercises.ui.fragment.auth;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class SplashFragment extends BaseFragment {
    private static final long SPLASH_DELAY = 1500;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the posted navigation
     * runs there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleGetStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleGetStarted() {
        handler.postDelayed(() -> openGetStarted(), SPLASH_DELAY);
    }

    private void openGetStarted() {
        boolean isFirstTime = PrefUtils.isFirstTime(main);
        Bundle args = new Bundle();
        args.putBoolean(PrefUtils.IS_FIRST_KEY, isFirstTime);
        if (isFirstTime) {
            // Only the get-started route receives the first-time flag as an argument.
            FragUtils.openScreen(this, args, R.id.to_get_started);
        } else {
            FragUtils.openScreen(this, R.id.to_workout);
        }
    }
}
