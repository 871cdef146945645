/*
 * Lets the user set a workout's contraction count, contraction time and rest time, keeps those
 * three values in PrefUtils, shows the resulting total duration, and opens the training screen
 * with them. The inflated view and its listeners are built once in initViews and cached in root,
 * so later onCreateView calls reuse them. Each EditText can be changed by typing, by increase and
 * decrease buttons that wrap around, or by the reset button. While the fragment is started, a
 * ValWatcher on each field saves every valid value and recomputes the total time. checkFields
 * clamps the fields before a workout is checked, and startWorkout converts the seconds to
 * milliseconds for the training screen.
 */
package com.rennetec.kegel_exercises.ui.fragment.workout;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.Constants;
import com.rennetec.kegel_exercises.ui.fragment.DeviceFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class WorkoutFragment extends DeviceFragment {

    /**
     * Bounds and defaults for the three settings: a count of contractions, and contraction and
     * rest times in seconds. The increase and decrease buttons wrap between MIN and MAX, and
     * checkField clamps typed values to them.
     */
    public static final int DEF_CONTR_COUNT = 45;
    public static final int MIN_CONTR_COUNT = 1;
    public static final int MAX_CONTR_COUNT = 999;

    public static final int DEF_GRIP_TIME_SEC = 5;
    public static final int MIN_GRIP_TIME_SEC = 1;
    public static final int MAX_GRIP_TIME_SEC = 999;

    public static final int DEF_REST_TIME_SEC = 3;
    public static final int MIN_REST_TIME_SEC = 1;
    public static final int MAX_REST_TIME_SEC = 999;

    private EditText contrValue;
    private EditText contrTimeValue;
    private EditText restTimeValue;
    private TextView totalTime;
    private View resumeBtns;
    private View startWorkout;
    private View help;
    private View root;

    public WorkoutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // showMenu is called on every creation, before the cached view is returned.
        main.showMenu(true);

        // Returning the cached root keeps the views, listeners and field references from the first
        // inflation, so initViews runs only once per fragment instance.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.fragment_workout, container, false);
        // initConnViews runs before initViews, which reads the inherited connStatus through
        // showFirstTimeMode.
        super.initConnViews(root);
        initViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are attached on each start and removed on each stop, so each field holds at
        // most one ValWatcher at a time and its tag points to it.
        setupWatchers();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearWatchers();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This runs before onStart, so the watchers are not yet attached and these setText calls
        // do not save anything; they replace any restored text with the stored preferences.
        if (contrValue != null) {
            contrValue.setText("" + PrefUtils.getGripCount(main));
        }
        if (contrTimeValue != null) {
            contrTimeValue.setText("" + PrefUtils.getGripTime(main));
        }
        if (restTimeValue != null) {
            restTimeValue.setText("" + PrefUtils.getRestTime(main));
        }
    }

    @Override
    protected void startWorkout(String pairedDeviceAddr) {
        // Values are parsed without checks, so the fields must hold integers here; times are sent
        // in milliseconds, e.g. a contraction time of 5 becomes 5000.
        int contrCount = Integer.parseInt(contrValue.getText().toString());
        int contrTime = Integer.parseInt(contrTimeValue.getText().toString()) * 1000;
        int restTime = Integer.parseInt(restTimeValue.getText().toString()) * 1000;

        Bundle args = new Bundle();
        args.putInt(Constants.CONTR_COUNT_KEY, contrCount);
        args.putInt(Constants.CONTR_TIME_KEY, contrTime);
        args.putInt(Constants.REST_TIME_KEY, restTime);
        FragUtils.openScreen(this, args, R.id.training);
    }

    private void initViews(View root) {
        help = root.findViewById(R.id.help);
        // The screen starts in first-time mode, with help shown and connection status hidden.
        showFirstTimeMode(true);
        root.findViewById(R.id.ready).setOnClickListener(v -> main.selectTab(R.id.massage));
        root.setOnClickListener(v -> showPairNotify(-1));
        startWorkout = root.findViewById(R.id.start_workout);
        startWorkout.setOnClickListener(v -> {
            // checkFields runs first so the fields hold in-range numbers when checkWorkout runs;
            // while watchers are attached, any correction it makes is also saved.
            checkFields();
            checkWorkout();
        });
        resumeBtns = root.findViewById(R.id.resume_btns);
        // The resume buttons start hidden; showResumeBtns swaps them with the start button.
        resumeBtns.setVisibility(View.INVISIBLE);

        View contractionCount = root.findViewById(R.id.contraction_value);
        contrValue = contractionCount.findViewById(R.id.value);
        // The stored value is shown. The buttons below save their result directly, and while the
        // fragment is started the watcher also saves it and refreshes the total time.
        contrValue.setText("" + PrefUtils.getGripCount(main));
        contractionCount.findViewById(R.id.increase).setOnClickListener(v -> {
            Integer count = contrValue.length() == 0 ? PrefUtils.getGripCount(main) : Integer.parseInt(contrValue.getText().toString());
            // The buttons wrap around: increasing 999 gives 1, decreasing 1 gives 999. An empty
            // field counts from the stored value, as checkField fills it.
            if (count == MAX_CONTR_COUNT) count = MIN_CONTR_COUNT;
            else count = count + 1;
            contrValue.setText(String.valueOf(count));
            PrefUtils.saveGripCount(main, count);
        });
        contractionCount.findViewById(R.id.decrease).setOnClickListener(v -> {
            Integer count = contrValue.length() == 0 ? PrefUtils.getGripCount(main) : Integer.parseInt(contrValue.getText().toString());
            if (count == MIN_CONTR_COUNT) count = MAX_CONTR_COUNT;
            else count = count - 1;
            contrValue.setText(String.valueOf(count));
            PrefUtils.saveGripCount(main, count);
        });

        View contractionTime = root.findViewById(R.id.contraction_time);
        // The contraction time and rest time fields follow the same wrap-around and save pattern,
        // each with its own bounds and preference key.
        contrTimeValue = contractionTime.findViewById(R.id.value);
        contrTimeValue.setText("" + PrefUtils.getGripTime(main));
        contractionTime.findViewById(R.id.increase).setOnClickListener(v -> {
            Integer count = contrTimeValue.length() == 0 ? PrefUtils.getGripTime(main) : Integer.parseInt(contrTimeValue.getText().toString());
            if (count == MAX_GRIP_TIME_SEC) count = MIN_GRIP_TIME_SEC;
            else count = count + 1;
            contrTimeValue.setText(String.valueOf(count));
            PrefUtils.saveGripTime(main, count);
        });
        contractionTime.findViewById(R.id.decrease).setOnClickListener(v -> {
            Integer count = contrTimeValue.length() == 0 ? PrefUtils.getGripTime(main) : Integer.parseInt(contrTimeValue.getText().toString());
            if (count == MIN_GRIP_TIME_SEC) count = MAX_GRIP_TIME_SEC;
            else count = count - 1;
            contrTimeValue.setText(String.valueOf(count));
            PrefUtils.saveGripTime(main, count);
        });

        View restTime = root.findViewById(R.id.rest_time);
        restTimeValue = restTime.findViewById(R.id.value);
        restTimeValue.setText("" + PrefUtils.getRestTime(main));
        restTime.findViewById(R.id.increase).setOnClickListener(v -> {
            Integer count = restTimeValue.length() == 0 ? PrefUtils.getRestTime(main) : Integer.parseInt(restTimeValue.getText().toString());
            if (count == MAX_REST_TIME_SEC) count = MIN_REST_TIME_SEC;
            else count = count + 1;
            restTimeValue.setText(String.valueOf(count));
            PrefUtils.saveRestTime(main, count);
        });
        restTime.findViewById(R.id.decrease).setOnClickListener(v -> {
            Integer count = restTimeValue.length() == 0 ? PrefUtils.getRestTime(main) : Integer.parseInt(restTimeValue.getText().toString());
            if (count == MIN_REST_TIME_SEC) count = MAX_REST_TIME_SEC;
            else count = count - 1;
            restTimeValue.setText(String.valueOf(count));
            PrefUtils.saveRestTime(main, count);
        });

        // These texts are the DEF_ constants. While watchers are attached, each setText saves
        // its value before clearWorkoutInfo runs.
        root.findViewById(R.id.reset_all).setOnClickListener(v -> {
            contrValue.setText("" + DEF_CONTR_COUNT);
            contrTimeValue.setText("" + DEF_GRIP_TIME_SEC);
            restTimeValue.setText("" + DEF_REST_TIME_SEC);
            PrefUtils.clearWorkoutInfo(main);
        });

        totalTime = root.findViewById(R.id.total_time);
        // Cleared first so the field stays empty if calcTotalTime returns early on an empty or
        // non-positive value.
        totalTime.setText("");
        calcTotalTime();
    }

    private void checkFields() {
        // For each field, the fallback for empty text is its stored preference, not the DEF_
        // constant.
        checkField(contrValue, MIN_CONTR_COUNT, MAX_CONTR_COUNT, PrefUtils.getGripCount(main));
        checkField(contrTimeValue, MIN_GRIP_TIME_SEC, MAX_GRIP_TIME_SEC, PrefUtils.getGripTime(main));
        checkField(restTimeValue, MIN_REST_TIME_SEC, MAX_REST_TIME_SEC, PrefUtils.getRestTime(main));
    }

    /**
     * Empty text becomes defVal; otherwise the value is clamped, e.g. 0 becomes 1 and 1200 becomes
     * 999 with the bounds used here. A value already in range is left as it is, so no text change
     * fires.
     */
    private void checkField(EditText field, int minVal, int maxVal, int defVal) {
        String valStr = field.getText().toString();
        if (valStr.length() == 0) {
            field.setText("" + defVal);
        } else {
            Integer val = Integer.parseInt(valStr);
            if (val < minVal) {
                field.setText("" + minVal);
            }
            if (val > maxVal) {
                field.setText("" + maxVal);
            }
        }
    }

    /**
     * Total seconds are count × (contraction + rest). For example, the defaults give 45 × (5 + 3)
     * = 360 seconds, shown as 6 minutes and 0 seconds and passed as strings to the time_format
     * resource. Within the MAX bounds the largest total is 999 × 1998 = 1,996,002, which fits in
     * an int. Any empty or non-positive field leaves the shown text unchanged.
     */
    private void calcTotalTime() {
        String countStr = contrValue.getText().toString();
        if (countStr.length() == 0) return;
        Integer count = Integer.parseInt(countStr);
        if (count < 1) return;

        String timeInStr = contrTimeValue.getText().toString();
        if (timeInStr.length() == 0) return;
        Integer timeIn = Integer.parseInt(timeInStr);
        if (timeIn < 1) return;

        String timeOutStr = restTimeValue.getText().toString();
        if (timeOutStr.length() == 0) return;
        Integer timeOut = Integer.parseInt(timeOutStr);
        if (timeOut < 1) return;

        int totalSec = count * (timeIn + timeOut);
        int min = totalSec/60;
        int sec = totalSec%60;
        String displayStr = getString(R.string.time_format, "" + min, "" + sec);
        totalTime.setText(displayStr);
    }

    private void setupWatchers() {
        // Each watcher is stored as its field's tag so clearWatchers can find and remove that
        // exact instance; the minimum of 1 matches every MIN_ constant.
        ValWatcher watcher = new ValWatcher(1, v -> PrefUtils.saveGripTime(main, v));
        contrTimeValue.addTextChangedListener(watcher);
        contrTimeValue.setTag(watcher);

        watcher = new ValWatcher(1, v -> PrefUtils.saveGripCount(main, v));
        contrValue.addTextChangedListener(watcher);
        contrValue.setTag(watcher);

        watcher = new ValWatcher(1, v -> PrefUtils.saveRestTime(main, v));
        restTimeValue.addTextChangedListener(watcher);
        restTimeValue.setTag(watcher);
    }

    private void clearWatchers() {
        // The casts rely on the tags set in setupWatchers, which runs in onStart before this
        // onStop; the tags are nulled after removal.
        contrTimeValue.removeTextChangedListener((TextWatcher)contrTimeValue.getTag());
        contrTimeValue.setTag(null);
        contrValue.removeTextChangedListener((TextWatcher)contrValue.getTag());
        contrValue.setTag(null);
        restTimeValue.removeTextChangedListener((TextWatcher)restTimeValue.getTag());
        restTimeValue.setTag(null);
    }

    private void showResumeBtns(boolean show) {
        // INVISIBLE keeps the layout space, so exactly one of the resume buttons and the start
        // button shows, and nothing around them shifts.
        resumeBtns.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        startWorkout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    private void showFirstTimeMode(boolean show) {
        // GONE takes the hidden view out of the layout, so help and connection status swap places.
        help.setVisibility(show ? View.VISIBLE : View.GONE);
        connStatus.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves a field's value through saveCallback and refreshes the total time. Text that is empty
     * or below minVal is ignored, so the stored preference keeps its last valid value.
     */
    private class ValWatcher implements TextWatcher {
        int minVal;
        Consumer<Integer> saveCallback;

        public ValWatcher(int minVal, Consumer<Integer> saveCallback) {
            this.minVal = minVal;
            this.saveCallback = saveCallback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0)
                return;

            int value = Integer.parseInt(s.toString());
            // A typed 0 returns here without saving; checkField later turns it into the minimum.
            if (value < minVal)
                return;

            saveCallback.accept(value);
            // Apart from initViews, this is the only place that refreshes the total time, so
            // button presses update it only while the watchers are attached.
            calcTotalTime();
        }
    }
}
