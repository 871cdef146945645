/*
 * Help dialog whose got-it button passes the fragment tag to the parent fragment's IDlgOkCallback.
 * The close button dismisses without reporting anything.
 */
package com.rennetec.kegel_exercises.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rennetec.kegel_exercises.R;

public class PermHelpFragment extends DialogFragment {
    private IDlgOkCallback onGotIt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement IDlgOkCallback, or this cast throws
        // ClassCastException.
        onGotIt = (IDlgOkCallback) getParentFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View view = View.inflate(context, R.layout.dialog_ask_permission, null);

        view.findViewById(R.id.close).setOnClickListener(v -> close());
        view.findViewById(R.id.got_it).setOnClickListener(v -> gotIt());

        return new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
    }

    private void close() {
        dismiss();
    }

    private void gotIt() {
        // Reports before dismissing. The close path dismisses and reports nothing.
        onGotIt.onDlgAccept(getTag());
        dismiss();
    }
}
