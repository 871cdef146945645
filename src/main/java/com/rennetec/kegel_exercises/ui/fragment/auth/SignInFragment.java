/*
 * Shows a sign-in form for an email and password, checks both fields locally and, when both pass,
 * asks main to show the logged-in screen. The Done key on the password field and the sign-in
 * button both go through checkSignIn, which runs validate before signIn. validate shows or hides
 * an icon-and-text error pair per field, with -1 meaning hide. A checkable toggle switches the
 * password between masked and plain input, and a link opens the password-restore screen.
 */
package com.rennetec.kegel_exercises.ui.fragment.auth;

import android.os.Bundle;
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
import androidx.annotation.StringRes;

import com.rennetec.kegel_exercises.R;
import com.rennetec.kegel_exercises.ui.fragment.BaseFragment;
import com.rennetec.kegel_exercises.ui.fragment.FragUtils;

public class SignInFragment extends BaseFragment {

    private View loginErrImg;
    private TextView loginErrTxt;
    private EditText login;
    private View passErrImg;
    private TextView passErrTxt;
    private EditText passTxt;
    /**
     * Notice panel, hidden on creation and by its close button; nothing here makes it visible.
     */
    private View notify;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        loginErrImg = root.findViewById(R.id.error_mail_img2);
        loginErrTxt = root.findViewById(R.id.error_email2);
        login = root.findViewById(R.id.login2);
        passErrImg = root.findViewById(R.id.error_pass_img2);
        passErrTxt = root.findViewById(R.id.error_pass2);
        passTxt = root.findViewById(R.id.password2);
        // Returning false leaves the action unconsumed, so the keyboard's default Done handling
        // still runs after the check.
        passTxt.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                checkSignIn();
            }
            return false;
        });
        notify = root.findViewById(R.id.notify);
        notify.setVisibility(View.INVISIBLE);
        notify.findViewById(R.id.close_btn).setOnClickListener((v) -> {
            notify.setVisibility(View.INVISIBLE);
        });

        root.findViewById(R.id.show_pass2).setOnClickListener(view -> {
            // The show_pass2 view must implement Checkable or this cast throws; it is toggled by
            // hand and its new state drives showPass.
            Checkable check = (Checkable) view;
            check.toggle();
            showPass(check.isChecked());
        });
        root.findViewById(R.id.restore_pass).setOnClickListener((view -> showRestorePass()));
        root.findViewById(R.id.sign_in).setOnClickListener((view -> checkSignIn()));
    }

    private void checkSignIn() {
        if (!validate()) {
            return;
        }
        signIn();
    }

    /**
     * Both fields are checked on every call so both errors can show at once; the result is true
     * only when the email matches the platform email pattern and the password has at least
     * MIN_PASS_LENGTH characters.
     */
    private boolean validate() {
        boolean invEmail;
        String text = login.getText().toString();
        // An empty field is rejected without running the pattern.
        if (text.length() == 0) {
            invEmail = true;
        } else {
            invEmail = !Patterns.EMAIL_ADDRESS.matcher(text)
                    .matches();
        }
        if (invEmail) {
            showLoginError(R.string.invalid_email_address);
        } else {
            showLoginError(-1);
        }

        boolean invPass = passTxt.getText().length() < RegisterFragment.MIN_PASS_LENGTH;
        if (invPass) {
            showPassError(R.string.must_be);
        } else {
            showPassError(-1);
        }
        return !invEmail && !invPass;
    }

    /**
     * Takes a string resource id or -1; INVISIBLE rather than GONE keeps the error's space in the
     * layout.
     */
    private void showLoginError(@StringRes int res) {
        if (res == -1) {
            loginErrImg.setVisibility(View.INVISIBLE);
            loginErrTxt.setVisibility(View.INVISIBLE);
        } else {
            loginErrImg.setVisibility(View.VISIBLE);
            loginErrTxt.setVisibility(View.VISIBLE);
            loginErrTxt.setText(res);
        }
    }

    private void showPassError(@StringRes int res) {
        if (res == -1) {
            passErrImg.setVisibility(View.INVISIBLE);
            passErrTxt.setVisibility(View.INVISIBLE);
        } else {
            passErrImg.setVisibility(View.VISIBLE);
            passErrTxt.setVisibility(View.VISIBLE);
            passErrTxt.setText(res);
        }
    }

    private void showPass(boolean show) {
        //visible password - plain pass
        int input = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        if (show) {
            input = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        }
        passTxt.setInputType(input);
    }

    private void showRestorePass() {
        FragUtils.openScreen(this, R.id.to_forget_pass);
    }

    private void signIn(){
        // Control passes to main only; the entered values are not handed on.
        main.showLoggedScreen();
    }
}
