/*
 * Dialog that shows one string resource with retry and cancel buttons. Retry dismisses and passes
 * the fragment tag to the parent fragment's IDlgOkCallback, while cancel only dismisses. The
 * message id travels in the arguments set by create, so it survives recreation.
 */
package com.rennetec.kegel_exercises.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennetec.kegel_exercises.R;

public class RetryFragment extends DialogFragment {

    private static final String TITLE_KEY = "title";

    private IDlgOkCallback callback;
    private int titleRes;

    public static RetryFragment create(int title) {
        RetryFragment r = new RetryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_KEY, title);
        r.setArguments(bundle);
        return r;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement IDlgOkCallback, or this cast throws
        // ClassCastException.
        this.callback = (IDlgOkCallback) getParentFragment();

        Bundle bundle = getArguments();
        // The -1 default applies only when the key is absent. create always stores the key, and
        // getArguments has values only when create set them.
        this.titleRes = bundle.getInt(TITLE_KEY, -1);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(titleRes)
                .setPositiveButton(R.string.retry, (di, i) -> {
                    di.dismiss();
                    callback.onDlgAccept(getTag());
                })
                .setNegativeButton(R.string.cancel, (di, i) -> di.dismiss())
                .create();
    }
}
