/*
 * First tutorial screen. It inflates its layout, sends the next button to the second tutorial
 * screen and sends the skip button to the third. If the arguments carry a true help flag, both
 * buttons are hidden, so the screen can only be viewed.
 */
package com.rennetec.kegel_exercises.ui.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.datastore.PrefUtils;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class Tutorial1Fragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_1,
                container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        View button = root.findViewById(R.id.next);
        button.setOnClickListener(view -> onNextClick());

        // Missing arguments or a missing key both leave the flag false, so by default both buttons
        // stay visible.
        boolean fromHelp = false;
        Bundle args = getArguments();
        if (args != null) {
            fromHelp = args.getBoolean(PrefUtils.FROM_HELP_KEY, false);
        }

        button.setVisibility(fromHelp ? View.GONE : View.VISIBLE);
        View skipButton = root.findViewById(R.id.skip_btn);
        skipButton.setVisibility(fromHelp ? View.GONE : View.VISIBLE);
        skipButton.setOnClickListener(view -> FragUtils.openScreen(this, R.id.to_tutorial_3));
    }

    private void onNextClick() {
        FragUtils.openScreen(this, R.id.to_tutorial_2);
    }
}
