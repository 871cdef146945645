/*
 * Waiting dialog whose status line starts as "Scanning" and can be changed through setStatus while
 * the dialog exists.
 */
package com.rennetec.kegel_exercises.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennetec.kegel_exercises.R;

public class WaitingFragment extends DialogFragment {
    private View root;
    private TextView status;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_waiting, null);
        status = view.findViewById(R.id.status);
        status.setText("Scanning");

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setCancelable(false)
                .create();
    }

    /**
     * Works only after onCreateDialog has run, because that is where status gets its view.
     */
    public void setStatus(String status) {
        this.status.setText(status);
    }
}
