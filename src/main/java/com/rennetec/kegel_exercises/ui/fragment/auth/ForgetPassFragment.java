/*
 * Password reset form. A show-password toggle switches the field's input type. The save button
 * requires at least RegisterFragment.MIN_PASS_LENGTH characters, showing or hiding an error icon
 * and text before going on to restorePass.
 */
package com.rennetec.kegel_exercises.ui.fragment.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;

public class ForgetPassFragment extends BaseFragment {

    private EditText pass;
    private TextView passErrTxt;
    private View passErrImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forget_pass, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        pass = root.findViewById(R.id.password2);

        passErrTxt = root.findViewById(R.id.error_pass2);
        passErrImg = root.findViewById(R.id.error_pass_img2);

        // The toggle view is cast to Checkable and flipped by hand; its new checked state then
        // picks the input type.
        root.findViewById(R.id.show_pass2).setOnClickListener(view -> {
            Checkable checkable = (Checkable) view;
            checkable.toggle();
            showPass(checkable.isChecked());
        });
        root.findViewById(R.id.save_pass).setOnClickListener(view -> checkRestorePass());
    }

    private void showPass(boolean show) {
        // Both formats keep TYPE_CLASS_TEXT; only the variation changes, masked when hidden and
        // plain when shown.
        int format = !show ? InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT :
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        pass.setInputType(format);
    }

    /**
     * -1 hides both error views with INVISIBLE, which keeps their space so the form does not
     * shift; other values are string ids.
     */
    private void showPassError(int msg) {
        if (msg == -1) {
            passErrImg.setVisibility(View.INVISIBLE);
            passErrTxt.setVisibility(View.INVISIBLE);
            return;
        }
        passErrImg.setVisibility(View.VISIBLE);
        passErrTxt.setVisibility(View.VISIBLE);
        passErrTxt.setText(msg);
    }

    private void checkRestorePass() {
        // Counts characters only, so eight spaces pass the 8-character minimum while seven letters
        // fail.
        int len = pass.getText().length();
        if (len < RegisterFragment.MIN_PASS_LENGTH) {
            showPassError(R.string.must_be);
            return;
        }
        showPassError(-1);
        restorePass();
    }

    private void restorePass() {
        Toast.makeText(main, "restore pass", Toast.LENGTH_LONG).show();
    }
}
