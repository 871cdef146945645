/*
 * Dialog fragment with a caller-chosen title and message resource, passed as arguments so they
 * survive recreation. Its got-it button reports the fragment's tag to the parent fragment and then
 * dismisses. The close button only dismisses.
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

public class GotItFragment extends DialogFragment {
    private static final String TITLE_KEY = "title";
    private static final String MSG_KEY = "msg";

    /**
     * Built once and returned on later onCreateDialog calls, so the views and listeners are not
     * rebuilt.
     */
    private Dialog dlg;
    private IDlgOkCallback callback;
    private int titleRes;
    private int msgRes;

    public static GotItFragment create(int titleId, int msgId) {
        GotItFragment df = new GotItFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_KEY, titleId);
        bundle.putInt(MSG_KEY, msgId);
        df.setArguments(bundle);
        return df;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement IDlgOkCallback, or this cast throws
        // ClassCastException.
        this.callback = (IDlgOkCallback) getParentFragment();

        Bundle bundle = getArguments();
        // getArguments holds values only when create set them, so build this fragment through
        // create.
        titleRes = bundle.getInt(TITLE_KEY);
        msgRes = bundle.getInt(MSG_KEY);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dlg != null) return dlg;
        View view = View.inflate(getContext(), R.layout.dialog_got_it, null);
        ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.msg)).setText(msgRes);

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.got_it).setOnClickListener(v -> {
            // The tag given when the dialog was shown lets one parent tell its dialogs apart.
            callback.onDlgAccept(getTag());
            dismiss();
        });

        return dlg = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }
}
