/*
 * Second tutorial screen, a graph walkthrough that advances one step per press of the next button.
 * The first press slides the graph image and cross-fades from the first label to the second. The
 * second press slides the graph further and swaps the second label for the third. A third press
 * opens the third tutorial screen. Label visibility is the only record of progress, so each
 * animation must leave its faded-out label GONE for the next press to advance. Skip jumps straight
 * to the third screen.
 */
package com.rennetec.kegel_exercises.ui.fragment.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class Tutorial2Fragment extends BaseFragment {
    /**
     * Duration in milliseconds set on each whole animator set, so every part of a step runs
     * together for one second.
     */
    private static final long ANIM_DELAY = 1000L;

    private View graph, frstLabel, secLabel, thrdLabel, next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_2,
                container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        graph = root.findViewById(R.id.graph_img);
        frstLabel = root.findViewById(R.id.frst_label);

        secLabel = root.findViewById(R.id.sec_label);
        // The second and third labels each hold a text view with the same id, so each lookup is
        // scoped to its own label container.
        TextView secLabelTxt = secLabel.findViewById(R.id.sec_label_txt);
        secLabelTxt.setText(R.string.right_side);

        thrdLabel = root.findViewById(R.id.thrd_label);
        TextView thrdLabelTxt = thrdLabel.findViewById(R.id.sec_label_txt);
        thrdLabelTxt.setText(R.string.dip_top);

        next = root.findViewById(R.id.next);
        next.setOnClickListener(view -> onNextClick());

        View skipButton = root.findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(view -> onSkipClick());
    }

    private void startFrstAnim() {
        // Moves the graph's horizontal bias from 0.8 to 0.5 and reapplies the layout params on
        // every frame so the constraint layout repositions the image.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0.8f, 0.5f);
        animator1.addUpdateListener(anim -> {
            ConstraintLayout.LayoutParams intLp =
                    (ConstraintLayout.LayoutParams) graph.getLayoutParams();
            float bias = (float) anim.getAnimatedValue();
            intLp.horizontalBias = bias;
            graph.setLayoutParams(intLp);
        });

        ValueAnimator animator2 = ValueAnimator.ofFloat(1f, 0f);
        animator2.addUpdateListener(anim -> {
            float alpha = (float) anim.getAnimatedValue();
            frstLabel.setAlpha(alpha);
            // The label is hidden only when the fade reaches exactly 0, the end value of this
            // 1-to-0 animator; onNextClick needs this GONE state to move on.
            if (alpha == 0f) {
                frstLabel.setVisibility(View.GONE);
            }
        });

        final ValueAnimator animator3 = ValueAnimator.ofFloat(0f, 1f);
        // The second label is made visible but fully transparent before the set starts, so it
        // fades in instead of appearing at full opacity.
        secLabel.setAlpha(0f);
        secLabel.setVisibility(View.VISIBLE);
        animator3.addUpdateListener(anim -> {
            float alpha = (float) animator3.getAnimatedValue();
            secLabel.setAlpha(alpha);
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_DELAY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Next is disabled while the set runs so a press cannot start an overlapping set;
                // onAnimationEnd enables it again.
                next.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                next.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        set.playTogether(animator1, animator2, animator3);
        set.start();
    }

    private void startSecAnim() {
        // Continues the slide from the bias reached in the first step, 0.5, down to 0.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0.5f, 0f);
        animator1.addUpdateListener(anim -> {
            ConstraintLayout.LayoutParams intLp =
                    (ConstraintLayout.LayoutParams) graph.getLayoutParams();
            float bias = (float) anim.getAnimatedValue();
            intLp.horizontalBias = bias;
            graph.setLayoutParams(intLp);
        });

        // The third label fades in only to 0.8 opacity, not to full opacity.
        final ValueAnimator animator2 = ValueAnimator.ofFloat(0f, 0.8f);
        thrdLabel.setAlpha(0f);
        thrdLabel.setVisibility(View.VISIBLE);
        animator2.addUpdateListener(anim -> {
            float alpha = (float) animator2.getAnimatedValue();
            thrdLabel.setAlpha(alpha);
        });

        ValueAnimator animator3 = ValueAnimator.ofFloat(1f, 0f);
        animator3.addUpdateListener(anim -> {
            float alpha = (float) anim.getAnimatedValue();
            secLabel.setAlpha(alpha);
            // Same GONE rule as in the first step: once the second label is hidden, the next press
            // falls through to navigation.
            if (alpha == 0f) {
                secLabel.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_DELAY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                next.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                next.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        set.playTogether(animator1, animator2, animator3);
        set.start();
    }

    private void onNextClick() {
        // Example: on a fresh screen the first press runs startFrstAnim. Afterwards the first
        // label is GONE and the second is VISIBLE, so the second press runs startSecAnim. After
        // that both are GONE and the third press opens the next screen.
        if (frstLabel.getVisibility() == View.VISIBLE) {
            startFrstAnim();
        } else if (secLabel.getVisibility() == View.VISIBLE) {
            startSecAnim();
        } else {
            FragUtils.openScreen(this, R.id.to_tutorial_3);
        }
    }

    private void onSkipClick() {
        FragUtils.openScreen(this, R.id.to_tutorial_3);
    }
}
