package com.rennetec.kegel_exercises.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rennetec.kegel_exercises.ui.MainActivity;
import com.rennetec.kegel_exercises.ui.dialogs.IDlgOkCallback;

/**
 * Every screen. main is the hosting activity, set on attach, so it is there from onCreate on.
 * The dialogs report to their parent fragment through onDlgAccept, which does nothing here.
 */
public class BaseFragment extends Fragment implements IDlgOkCallback {
    protected MainActivity main;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        main = (MainActivity) context;
    }

    public MainActivity getMain() {
        return main;
    }

    @Override
    public void onDlgAccept(String tag) {
    }
}
