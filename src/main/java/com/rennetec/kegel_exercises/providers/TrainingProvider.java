/*
 * Runs a timed workout as a list of one-second steps played back on a Handler, posting each step
 * to a LiveData that the calling fragment observes. The list is consumed in place, and pause,
 * resume and stop work through the data, steps and handler fields: a null handler means paused or
 * stopped, and null steps means stopped.
 */
package com.rennetec.kegel_exercises.providers;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.rennetec.kegel_exercises.ble.BleClient;
import com.rennetec.kegel_exercises.ble.training.TrainingStep;
import com.rennetec.kegel_exercises.ble.training.TrainingStepType;

import java.util.ArrayList;
import java.util.List;

public class TrainingProvider {

    private static TrainingProvider instance;
    private MutableLiveData<TrainingStep> data;
    private ArrayList<TrainingStep> steps;
    private Handler handler;

    public static TrainingProvider getInstance() {
        if (instance == null) {
            instance = new TrainingProvider();
        }
        return instance;
    }

    private TrainingProvider() {}

    public void startWorkout(Fragment fragment, int count, int keep, int relax, Observer<TrainingStep> observer) {
        data = new MutableLiveData<>();
        data.observe(fragment, observer);
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        handler = new Handler();
        steps = new ArrayList<>();
        steps.add(new TrainingStep(TrainingStepType.READY, 1000, 3));
        steps.add(new TrainingStep(TrainingStepType.SET, 1000, 2));
        steps.add(new TrainingStep(TrainingStepType.GO, 1000, 1));
        // keep and relax are milliseconds cut to whole seconds: count 2, keep 5000, relax 3000
        // gives 3 lead-in steps, then per contraction KEEP 5..1 and RELAX 3..1, then FINISHED, 20
        // steps in all; keep 2500 would give only 2 KEEP steps.
        for (int t = 0; t < count; t++) {
            // keep
            for (int i = 0; i < keep / 1000; i++) {
                steps.add(new TrainingStep(TrainingStepType.KEEP, 1000, keep / 1000 - i, t+1, keep));
            }
            // relax
            for (int i = 0; i < relax / 1000; i++) {
                steps.add(new TrainingStep(TrainingStepType.RELAX, 1000, relax / 1000 - i, t+1));
            }
        }
        steps.add(new TrainingStep(TrainingStepType.FINISHED, -1, -1));
        startWorkout(data, steps);
    }

    public void startWorkout(MutableLiveData<TrainingStep> data, List<TrainingStep> steps) {
        // A null handler means paused or stopped, so nothing is posted.
        if (handler == null) return;
        TrainingStep curStep = steps.remove(0);
        data.postValue(curStep);
        // An empty list after removal means FINISHED was just posted; stopping clears the fields,
        // but the observer still receives that value.
        if (steps.size() == 0) {
            handler.removeCallbacksAndMessages(null);
            stopWorkout();
            return;
        }

        // Only the first KEEP of each contraction qualifies: for keep 5000 its countdown is 5,
        // matching 5000 / 1000.
        if (curStep.getType().equals(TrainingStepType.KEEP)
                && curStep.getMaxTime() / 1000 == curStep.getCountDown())
            BleClient.getInstance().startWorkout(1, curStep.getTime(), 0);

        handler.postDelayed(() -> startWorkout(data, steps), curStep.getTime());
    }

    public boolean isStop() {
        return (data == null && (steps == null || steps.size() == 0) && handler == null);
    }

    public boolean isPaused() {
        return steps != null && steps.size() != 0 && handler == null;
    }

    /**
     * Takes the next step at once, so the step shown at pause loses the rest of its second.
     */
    public void resumeWorkout() {
        if (data != null && steps != null) {
            handler = new Handler();
            startWorkout(data, steps);
        }
    }

    public void pauseWorkout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void stopWorkout() {
        if (data != null) {
            data = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (steps != null) {
            steps = null;
        }
    }

}
