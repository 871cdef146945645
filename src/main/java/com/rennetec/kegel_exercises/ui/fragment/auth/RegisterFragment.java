/*
 * Registration form that checks an email and a password and then moves to the first tutorial
 * screen. Validation runs from the register button or the keyboard's done action. It checks both
 * fields every time so both errors can show at once, and sets each field's error icon and text
 * visible or invisible.
 */
package com.rennetec.kegel_exercises.ui.fragment.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class RegisterFragment extends BaseFragment {
    /**
     * Minimum password length in characters, also read by the password reset form.
     */
    public static final int MIN_PASS_LENGTH = 8;

    private EditText login;
    private TextView loginErrTxt;
    private View loginErrImg;
    private EditText passTxt;
    private TextView passErrTxt;
    private View passErrImg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {

        loginErrImg = root.findViewById(R.id.error_mail_img2);
        loginErrTxt = root.findViewById(R.id.error_email2);
        login = root.findViewById(R.id.login2);

        passErrImg = root.findViewById(R.id.error_pass_img2);
        passErrTxt = root.findViewById(R.id.error_pass2);
        passTxt = root.findViewById(R.id.password2);

        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs after checkRegister.
        passTxt.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkRegister();
            }
            return false;
        });

        root.findViewById(R.id.show_pass2).setOnClickListener(view -> {
            Checkable checkable = (Checkable) view;
            checkable.toggle();
            showPass(checkable.isChecked());
        });

        root.findViewById(R.id.register).setOnClickListener(view -> checkRegister());
    }

    /**
     * Stops when either field is invalid; validate has already put the errors on screen.
     */
    private void checkRegister() {
        if (!validate()) {
            return;
        }

        register();
    }

    private boolean validate() {
        Editable email = login.getText();
        boolean errEmail = email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (errEmail) {
            showLoginError(R.string.invalid_email_address);
        } else {
            showLoginError(-1);
        }
        // Length only, so any eight characters pass and seven fail.
        boolean errPass = passTxt.getText().length() < MIN_PASS_LENGTH;
        if (errPass) {
            showPassError(R.string.must_be);
        } else {
            showPassError(-1);
        }
        // True only when both checks pass; both run first so each field's error state is refreshed
        // on every attempt.
        return !(errEmail || errPass);
    }

    private void register() {
        // Reached only with both fields valid; it navigates along to_tutorial_1.
        FragUtils.openScreen(this, R.id.to_tutorial_1);
    }

    /**
     * -1 hides both views with INVISIBLE, keeping their layout space; other values are string ids
     * shown beside the email field.
     */
    private void showLoginError(int msg) {
        if (msg == -1) {
            loginErrImg.setVisibility(View.INVISIBLE);
            loginErrTxt.setVisibility(View.INVISIBLE);
            return;
        }
        loginErrImg.setVisibility(View.VISIBLE);
        loginErrTxt.setVisibility(View.VISIBLE);
        loginErrTxt.setText(msg);
    }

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

    /**
     * Both formats keep TYPE_CLASS_TEXT; only the variation switches between masked and visible.
     */
    private void showPass(boolean show) {
        int format = !show ? InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT :
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        passTxt.setInputType(format);
    }
}
