/*
 * Workout screen that runs a timed contraction session against a connected BLE device. Session
 * parameters come from the fragment arguments: contraction count, and contraction and rest times
 * in milliseconds. setData shows the total time and a zero count, then watches the device state.
 * The play button toggles through checkWorkout, which reads the shared TrainingProvider's stopped
 * and paused flags. During a session, step callbacks update the label, countdown, timer and
 * contraction count, and pressure notifications feed the progress bar and graph. A lost connection
 * pauses the workout and offers a retry dialog that reconnects to the saved device address.
 */
package com.rennetec.kegel_exercises.ui.fragment.workout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ble.DeviceState;
import com.rennetec.kegel_exercises.ble.training.TrainingStepType;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.providers.BleProvider;
import com.rennetec.kegel_exercises.providers.TrainingProvider;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.Constants;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;
import com.rennetec.kegel_exercises.ui.views.GraphView;

public class TrainingFragment extends BaseFragment {
    /**
     * Both providers come from getInstance, so their workout and connection state is shared beyond
     * this fragment; onDestroy stops the workout and pressure notifications.
     */
    private final TrainingProvider trainProvider = TrainingProvider.getInstance();
    private final BleProvider bleProvider = BleProvider.getInstance();

    // UI
    private TextView timerTxt, contractionLabel, trainingLabel, countDown;
    private CheckedTextView playBtn;
    private ProgressBar pressureBar;
    private GraphView graphView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the menu for as long as the training screen is open.
        main.showMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training, container, false);
        initViews(view);
        setData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorkout();
    }

    @Override
    public void onDlgAccept(String tag) {
        // Only accepting the retry dialog starts a reconnection; other dialog tags are ignored.
        if (FragUtils.RETRY_DLG_TAG.equals(tag)) {
            connectDevice();
        }
    }

    private void initViews(View root) {
        timerTxt = root.findViewById(R.id.training_timer);
        timerTxt.setText("");

        contractionLabel = root.findViewById(R.id.contraction_count);
        contractionLabel.setText("");

        playBtn = root.findViewById(R.id.play_btn);
        playBtn.setChecked(false);
        // The checked state is flipped by hand before checkWorkout runs: checked true asks to
        // start or resume, and false asks to pause or stop.
        playBtn.setOnClickListener(view -> {
            if (!playBtn.isChecked()) {
                playBtn.setChecked(true);
                checkWorkout(true);
            } else {
                playBtn.setChecked(false);
                checkWorkout(false);
            }
        });

        trainingLabel = root.findViewById(R.id.training_label);
        trainingLabel.setText("");

        View backBtn = root.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(view -> {
            getParentFragmentManager().popBackStack();
        });

        countDown = root.findViewById(R.id.training_count_down);
        countDown.setText("");

        pressureBar = root.findViewById(R.id.pressure);
        pressureBar.setMax(GraphView.MAX_PRESSURE);
        pressureBar.setProgress(0);

        graphView = root.findViewById(R.id.graph_view);
    }

    private void setData() {
        Bundle args = getArguments();
        int contractions = args.getInt(Constants.CONTR_COUNT_KEY);
        int contrTime = args.getInt(Constants.CONTR_TIME_KEY);
        int restTime = args.getInt(Constants.REST_TIME_KEY);
        // Total length in whole seconds, truncated. Example: 10 contractions with 5000 ms
        // contraction and 5000 ms rest give 10 * 10000 / 1000 = 100 s, so the timer shows 1 minute
        // and 40 seconds.
        int exerciseDur = (contractions * (contrTime + restTime)) / 1000; // sec
        int timeMin = exerciseDur / 60;
        int timeSec = exerciseDur % 60;

        String timeStr = getString(R.string.time_format, ("" + timeMin), ("" + timeSec));
        timerTxt.setText(timeStr);
        String contrStr = getString(R.string.contr_count, "0", ("" + contractions));
        contractionLabel.setText(contrStr);

        // Any state other than CONNECTED counts as lost. The workout is paused and the dialog
        // shown only while a session is actually running, so later disconnect events while paused
        // do nothing.
        bleProvider.observeDevState(TrainingFragment.this, state -> {
            if (state.equals(DeviceState.CONNECTED)) {
                return;
            }

            if (!trainProvider.isPaused() && !trainProvider.isStop()) {
                trainProvider.pauseWorkout();
                playBtn.setChecked(false);
                onLostConnection();
            }
        });
    }

    private void onLostConnection() {
        FragUtils.showRetryDlg(TrainingFragment.this, R.string.lost_connection);
    }

    private void showErrDlg() {
        FragUtils.showRetryDlg(TrainingFragment.this, R.string.can_not_reconnect);
    }

    private void connectDevice() {
        // Reconnects to the device address saved in preferences; only the connect-fail result code
        // shows the cannot-reconnect dialog.
        String mac = PrefUtils.getMac(main);
        bleProvider.startConnection(main, mac, result -> {
            if(result.getCode() == BleProvider.BLE_CODE_CONNECT_FAIL) {
                showErrDlg();
            }
        });
    }

    private void setTime(int millis) {
        // Truncates milliseconds to whole minutes and seconds; for example, 95000 ms gives 1 and
        // 35.
        int sec = millis / 1000;
        int timeMin = sec / 60;
        int timeSec = sec % 60;

        String timeStr = getString(R.string.time_format, ("" + timeMin), ("" + timeSec));
        timerTxt.setText(timeStr);
    }

    private void setContr(int contrCount, int maxCount) {
        String contrStr = getString(R.string.contr_count, ("" + contrCount), ("" + maxCount));
        contractionLabel.setText(contrStr);
    }

    /**
     * On start, the request is refused without a connection and the button is unchecked. Otherwise
     * a stopped session starts fresh and a paused one resumes. On a stop request, a paused session
     * stops entirely, a running one pauses and a stopped one is left alone.
     */
    private void checkWorkout(boolean isStart) {
        if (isStart) {
            if (!bleProvider.isConnected()) {
                onLostConnection();
                playBtn.setChecked(false);
                return;
            }

            if (trainProvider.isStop()) {
                startWorkout();
            } else if (trainProvider.isPaused()) {
                trainProvider.resumeWorkout();
                // Pressure notifications are enabled again on resume; pausing by itself never
                // disables them, it only makes the listener drop readings.
                observePressure();
            }
        } else if (trainProvider.isPaused()) {
            stopWorkout();
        } else if (!trainProvider.isStop()) {
            trainProvider.pauseWorkout();
        }
    }

    private void startWorkout() {
        Bundle args = getArguments();
        int contractions = args.getInt(Constants.CONTR_COUNT_KEY);
        int contrTime = args.getInt(Constants.CONTR_TIME_KEY);
        int restTime = args.getInt(Constants.REST_TIME_KEY);
        // Kept in a one-element array so the step lambda can decrement it, since a plain local
        // would have to stay effectively final.
        final int[] remainingTime = {contractions * (contrTime + restTime)}; // millis

        setTime(remainingTime[0]);
        setContr(0, contractions);

        // Clears the previous session's curve before the new readings arrive.
        graphView.clearPressureData();
        observePressure();
        trainProvider.startWorkout(TrainingFragment.this, contractions, contrTime, restTime,
                step -> {
                    TrainingStepType type = step.getType();

                    if (type.equals(TrainingStepType.READY)) {
                        trainingLabel.setText(R.string.ready);
                    } else if (type.equals(TrainingStepType.SET)) {
                        trainingLabel.setText(R.string.set);
                    } else if (type.equals(TrainingStepType.GO)) {
                        trainingLabel.setText(R.string.go);
                    } else if (type.equals(TrainingStepType.KEEP)) {
                        // Each KEEP or RELAX step takes one second off the remaining time, so the
                        // timer assumes these steps arrive once per second. Example: 100000 ms
                        // after three such steps shows 1 minute and 37 seconds.
                        remainingTime[0] -= 1000;
                        setTime(remainingTime[0]);
                        trainingLabel.setText(R.string.keep_contracting);
                    } else if (type.equals(TrainingStepType.RELAX)) {
                        remainingTime[0] -= 1000;
                        setTime(remainingTime[0]);
                        trainingLabel.setText(R.string.relax);
                    } else if (type.equals(TrainingStepType.FINISHED)) {
                        trainingLabel.setText(R.string.finished);
                        // Unchecking the button lets the next press go through checkWorkout as a
                        // fresh start once the provider reports stopped.
                        playBtn.setChecked(false);
                        stopWorkout();
                    }

                    int count = step.getCountDown();
                    // A countdown of -1 clears the text; likewise a contraction of -1 leaves the
                    // count label unchanged.
                    String countStr = (count != -1) ? (""+count) : "";
                    countDown.setText(countStr);

                    int contraction = step.getContraction();
                    if (contraction != -1) {
                        setContr(contraction, contractions);
                    }
                });
    }

    private void observePressure() {
        bleProvider.enablePressureNotify(TrainingFragment.this, pressure -> {
            // Readings that arrive while paused are dropped, so the bar and graph freeze;
            // invalidate redraws the graph with each new point.
            if (trainProvider.isPaused()) {
                return;
            }

            pressureBar.setProgress(pressure.intValue());
            graphView.addPressureData(pressure.intValue());
            graphView.invalidate();
        });
    }

    private void stopWorkout() {
        // Ends the provider's session and turns off pressure notifications. It is called on
        // finish, on a stop request while paused, and on destroy.
        trainProvider.stopWorkout();
        bleProvider.disablePressureNotify();
    }
}
