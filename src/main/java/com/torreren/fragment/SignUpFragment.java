/*
 * Registers an account from a username, an email and a password. Input is validated locally in a
 * fixed order before User.signUp is called with this fragment as its callback. The sign-up button
 * is disabled while the request runs. Each failure callback re-enables it and shows a specific
 * toast, and success sets RESULT_OK and finishes the host activity.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torreren.R;
import com.torreren.parse.User;
import com.torreren.util.ToastUtil;

public class SignUpFragment extends Fragment implements View.OnClickListener, User.SignUpCallback {

    private EditText etUsername, etEmail, etPassword;
    private Button signUpButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etUsername = (EditText) view.findViewById(R.id.et_username);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        signUpButton = (Button) view.findViewById(R.id.btn_sign_up);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_up) {
            signUp();
        }
    }

    @Override
    public void onSignUpSuccess() {
        // Returns RESULT_OK to the caller of the host activity and closes it, matching the log-in
        // screen's success path.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onSignUpUsernameMissing() {
        // Every failure callback calls enableSignUp before showing its toast, so the button always
        // leaves its "signing up" state once a result arrives.
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_username_missing);
    }

    @Override
    public void onSignUpEmailMissing() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_email_missing);
    }

    @Override
    public void onSignUpPasswordMissing() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_password_missing);
    }


    @Override
    public void onSignUpUsernameTaken() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_username_taken);
    }

    @Override
    public void onSignUpEmailTaken() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_email_taken);
    }

    @Override
    public void onSignUpConnectionProblem() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_connection_problem);
    }

    @Override
    public void onSignUpUnknownProblem() {
        enableSignUp();
        ToastUtil.show(getContext(), R.string.toast_unknown_problem);
    }

    private void signUp() {
        String username = etUsername.getEditableText().toString();
        String email = etEmail.getEditableText().toString();
        String password = etPassword.getEditableText().toString();
        // Checks run in order: username, email present, email format, then password. Only the
        // first problem gets a toast, so a user with several problems sees them one at a time. The
        // button is disabled only when all checks pass and the request is sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(getContext(), R.string.toast_username_required);
        } else if(TextUtils.isEmpty(email)){
            ToastUtil.show(getContext(), R.string.toast_email_required);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.show(getContext(), R.string.toast_email_format);
        } else  if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getContext(), R.string.toast_password_required);
        } else {
            disableSignUp();
            User.signUp(username, email, password, this);
        }
    }

    private void disableSignUp() {
        signUpButton.setText(R.string.button_signing_up);
        signUpButton.setEnabled(false);
    }

    private void enableSignUp() {
        signUpButton.setText(R.string.button_sign_up);
        signUpButton.setEnabled(true);
    }
}
