/*
 * Inflates the third tutorial layout and wires its next button to the hosting activity, which
 * leaves the register flow for the signed-in screens.
 */
package com.rennetec.kegel_exercises.ui.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;

/**
 * Last screen of the register flow: next finishes it the way sign-in does.
 */
public class Tutorial3Fragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_3,
                container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        View button = root.findViewById(R.id.next);
        button.setOnClickListener(view -> onNextClick());
    }

    private void onNextClick() {
        // main is set in BaseFragment.onAttach, so it is already there whenever this view exists
        // and a click can arrive.
        main.showLoggedScreen();
    }
}
