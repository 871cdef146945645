/*
 * Controls a massage session on a connected device: the user picks one of four massage types and
 * an intensity, and a hexagon drifts around a circle while a massage runs. setMode updates the
 * buttons, the centre icon and msgMode's tag, which holds the selected MassageType; the
 * startWorkout override reads that tag and the bar's progress and passes them to
 * provider.startMassage. Moving the intensity bar changes the animation speed, sends the new scale
 * to provider and saves it. The animation stops on destroy, on any connection state but CONNECTED,
 * and when the mode returns to EMPTY.
 */
package com.rennetec.kegel_exercises.ui.fragment.massage;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ble.BleClient;
import com.rennetec.kegel_exercises.ble.DeviceState;
import com.rennetec.kegel_exercises.ble.massage.MassageType;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.DeviceFragment;

public class MassageFragment extends DeviceFragment {

    private static final long MIN_ANIM_DELAY = 1000;
    /**
     * Cycle length in ms at zero intensity, and the starting duration of both animators.
     */
    private static final long MAX_ANIM_DELAY = 5000;

    private SeekBar intensityBar;
    private ImageView msgWave, msgSteady, msgInter, msgCrescendo, msgBack;
    private View hexagone;

    private ImageView msgMode;
    private TextView waveTxt, steadyTxt, interTxt, cressTxt;
    private int selTextColor, unselTextColor;

    private AnimatorSet hexAnim;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_massage, container, false);
        initViews(view);
        super.initConnViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the device massage when the fragment itself is destroyed, not merely when its view
        // goes away.
        provider.stopMassage();
        stopAnim();
    }

    @Override
    protected void startWorkout(String peripheralAddress) {
        short scale = (short) intensityBar.getProgress();
        // setMode(EMPTY) in initViews sets this tag first, so the cast finds a MassageType.
        MassageType type = (MassageType) msgMode.getTag();
        provider.startMassage(type, scale);

        // EMPTY still reaches startMassage but gets no animation.
        if (!type.equals(MassageType.EMPTY)) {
            startAnim();
        }
    }

    @Override
    protected void onConnStateChanged(DeviceState state) {
        // Any state other than CONNECTED stops the hexagon animation; the massage itself is not
        // stopped here.
        if(state.equals(DeviceState.CONNECTED))
            return;
        stopAnim();
    }

    private void initViews(View root) {
        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.massage);
        intensityBar = root.findViewById(R.id.intenstity_bar);
        intensityBar.setMax(BleClient.INTENSITY_MAX);
        short progress = PrefUtils.getMsgIntensity(main);
        // A stored -1 falls back to 33. This runs before createAnim attaches the bar listener, so
        // restoring the value neither resends the scale nor saves it again.
        intensityBar.setProgress(progress == -1 ? 33 : progress);
        // SeekBar clamps the stepped value to its range, and the change then goes through the
        // listener set in createAnim.
        root.findViewById(R.id.increase).setOnClickListener(view -> intensityBar.incrementProgressBy(BleClient.INTENSITY_STEP));
        root.findViewById(R.id.decrease).setOnClickListener(view -> intensityBar.incrementProgressBy(-BleClient.INTENSITY_STEP));

        msgBack = root.findViewById(R.id.msg_mode_back);

        hexagone = root.findViewById(R.id.hexagon);

        msgSteady = root.findViewById(R.id.massage_steady);
        msgSteady.setOnClickListener(v -> {
            setMode(MassageType.STEADY);
            checkWorkout();
        });
        steadyTxt = root.findViewById(R.id.steady_txt);

        msgWave = root.findViewById(R.id.massage_wave);
        msgWave.setOnClickListener(v -> {
            setMode(MassageType.WAVE);
            checkWorkout();
        });
        waveTxt = root.findViewById(R.id.wave_txt);

        msgInter = root.findViewById(R.id.massage_intermittent);
        msgInter.setOnClickListener(v -> {
            setMode(MassageType.INTERMITTENT);
            checkWorkout();
        });
        interTxt = root.findViewById(R.id.intermit_txt);

        msgCrescendo = root.findViewById(R.id.massage_crescendo);
        msgCrescendo.setOnClickListener(v -> {
            setMode(MassageType.CRESCENDO);
            checkWorkout();
        });
        cressTxt = root.findViewById(R.id.cress_txt);

        Resources res = getResources();
        selTextColor = res.getColor(R.color.dark_blue);
        unselTextColor = res.getColor(R.color.dark_green);
        msgMode = root.findViewById(R.id.massage_mode);
        // Sets msgMode's tag for the first time; with no tag yet, the repeat-tap check in setMode
        // is skipped.
        setMode(MassageType.EMPTY);

        // Must come after intensityBar is set up, because createAnim attaches the bar's change
        // listener.
        hexAnim = createAnim();
    }


    private AnimatorSet createAnim() {
        // the hexagon moves along a circle: one full turn per animation cycle
        ValueAnimator yA = ValueAnimator.ofFloat(0, 6.285714F);
        yA.setRepeatCount(ValueAnimator.INFINITE);
        yA.setDuration(MAX_ANIM_DELAY);
        yA.setInterpolator(new LinearInterpolator());
        yA.setEvaluator(new FloatEvaluator() {
            @SuppressLint("RestrictedApi")
            @Override
            public Float evaluate(float fraction, @NonNull Number startValue, @NonNull Number endValue) {
                float end = endValue.floatValue();
                float start = startValue.floatValue();
                // Vertical bias is 0.5 - 0.5 * sin(angle), floored at 0; at fraction 0 the angle
                // is 0 and the bias is 0.5, the vertical middle.
                float tmp = (float) (0.5 - Math.sin(start + ((end - start) * fraction)) * 0.5);
                return tmp > 0 ? tmp : 0;
            }
        });
        yA.addUpdateListener((ValueAnimator animation) -> {
            // Each frame rewrites the ConstraintLayout bias and reapplies the params so the
            // hexagon is laid out again; its parent must be a ConstraintLayout for this cast.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hexagone.getLayoutParams();
            params.verticalBias = (float) animation.getAnimatedValue();
            hexagone.setLayoutParams(params);
        });
        ValueAnimator xA = ValueAnimator.ofFloat(0, 6.285714F);
        xA.setRepeatCount(ValueAnimator.INFINITE);
        xA.setDuration(MAX_ANIM_DELAY);
        xA.setInterpolator(new LinearInterpolator());
        xA.setEvaluator(new FloatEvaluator() {
            @SuppressLint("RestrictedApi")
            @Override
            public Float evaluate(float fraction, @NonNull Number startValue, @NonNull Number endValue) {
                float end = endValue.floatValue();
                float start = startValue.floatValue();
                // Horizontal bias is 0.5 + 0.5 * cos(angle); at fraction 0 it is 1, so with the
                // vertical sine the path starts at the right middle.
                float tmp = (float) (0.5 + Math.cos(start + ((end - start) * fraction)) * 0.5);
                return tmp > 0 ? tmp : 0;
            }
        });
        xA.addUpdateListener((ValueAnimator animation) -> {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hexagone.getLayoutParams();
            params.horizontalBias = (float) animation.getAnimatedValue();
            hexagone.setLayoutParams(params);
        });

        AnimatorSet set = new AnimatorSet();
        // Both animators share duration and linear interpolator, so they stay in phase when played
        // together.
        set.playTogether(xA, yA);

        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Higher intensity shortens the cycle: progress 33 gives 5000 - 40 * 33 = 3680 ms,
                // progress 0 gives 5000 ms.
                long delay = (MAX_ANIM_DELAY - 40 * progress);
                xA.setDuration(delay);
                yA.setDuration(delay);
                // This listener also fires for programmatic changes such as the increase and
                // decrease buttons, so each change reaches the device and preferences.
                provider.setMassageScale((short) progress);
                PrefUtils.saveMsgIntensity(main, (short) progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return set;
    }

    private void startAnim() {
        hexAnim.start();
    }

    private void stopAnim() {
        // hexAnim stays null until initViews runs, so onDestroy without a created view does not
        // throw here.
        if (hexAnim != null) {
            hexAnim.end();
        }
    }

    private void setMode(MassageType mode) {
        // All four buttons are reset to unselected first, so at most one is highlighted
        // afterwards.
        msgWave.setBackgroundResource(R.drawable.ic_white_circle);
        waveTxt.setTextColor(unselTextColor);
        msgSteady.setBackgroundResource(R.drawable.ic_white_circle);
        steadyTxt.setTextColor(unselTextColor);
        msgCrescendo.setBackgroundResource(R.drawable.ic_white_circle);
        cressTxt.setTextColor(unselTextColor);
        msgInter.setBackgroundResource(R.drawable.ic_white_circle);
        interTxt.setTextColor(unselTextColor);

        hexagone.setVisibility(View.VISIBLE);

        // Tapping the already selected type, or asking for EMPTY, clears the selection: steady
        // icon on a yellow background, EMPTY tag, animation stopped. Example: WAVE tapped twice
        // ends in EMPTY.
        if ((msgMode.getTag() != null && msgMode.getTag().equals(mode)) || mode.equals(MassageType.EMPTY)) {
            msgBack.setImageResource(R.drawable.ic_yellow_circle);
            msgMode.setImageResource(R.drawable.ic_steady);
            msgMode.setTag(MassageType.EMPTY);
            stopAnim();
            return;
        }
        // Only the chosen button turns pink, and the centre shows that type's icon on its own
        // coloured background.
        switch (mode) {
            case STEADY:
                msgSteady.setBackgroundResource(R.drawable.ic_pink_circle);
                msgBack.setImageResource(R.drawable.ic_yellow_circle);
                msgMode.setImageResource(R.drawable.ic_steady);
                msgMode.setTag(MassageType.STEADY);
                steadyTxt.setTextColor(selTextColor);
                break;
            case WAVE:
                msgWave.setBackgroundResource(R.drawable.ic_pink_circle);
                msgBack.setImageResource(R.drawable.ic_green_circle);
                msgMode.setImageResource(R.drawable.ic_wave);
                msgMode.setTag(MassageType.WAVE);
                waveTxt.setTextColor(selTextColor);
                break;
            case INTERMITTENT:
                msgInter.setBackgroundResource(R.drawable.ic_pink_circle);
                msgBack.setImageResource(R.drawable.ic_red_circle);
                msgMode.setImageResource(R.drawable.ic_intermittent);
                msgMode.setTag(MassageType.INTERMITTENT);
                interTxt.setTextColor(selTextColor);
                break;
            case CRESCENDO:
                msgCrescendo.setBackgroundResource(R.drawable.ic_pink_circle);
                msgBack.setImageResource(R.drawable.ic_blue_circle);
                msgMode.setImageResource(R.drawable.ic_crescendo);
                msgMode.setTag(MassageType.CRESCENDO);
                cressTxt.setTextColor(selTextColor);
                break;
        }
    }
}
