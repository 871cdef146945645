/*
 * Dialog with three choices: open a help page through Utils.showLink, close, or search again. Only
 * search reports back, passing the fragment tag to the parent fragment's IDlgOkCallback. The other
 * two only dismiss.
 */
package com.rennetec.kegel_exercises.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.Utils;

public class PairFailedFragment extends DialogFragment {
    private IDlgOkCallback onSearchCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement IDlgOkCallback, or this cast throws
        // ClassCastException.
        this.onSearchCallback = (IDlgOkCallback) getParentFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_pair_failed, null);

        view.findViewById(R.id.show_faq).setOnClickListener(v -> {
            dismiss();
            showFaq();
        });

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.search).setOnClickListener(v -> {
            dismiss();
            // The tag lets a parent with several dialogs know which one asked for a new search.
            onSearchCallback.onDlgAccept(getTag());
        });

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    private void showFaq() {
        Utils.showLink(getContext(), "https://vendor.example/pages/faqs");
    }
}
