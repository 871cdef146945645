package com.rennetec.kegel_exercises.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;

/**
 * The progress tab: a title under the connection header.
 */
public class ProgressFragment extends DeviceFragment {

    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once and reused, as in AccountFragment, so the state observer is attached once.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.fragment_progress, container, false);
        super.initConnViews(root);
        return root;
    }
}
