/*
 * Collects a username and password, checks that both are filled in, and hands them to User.logIn
 * with this fragment as the result callback. The host activity must implement Callback, which is
 * checked in onAttach; create-account and reset-password clicks are forwarded to it. While a
 * request is in flight the log-in button is disabled and relabelled. Every failure callback
 * re-enables the button and shows a toast, and success sets RESULT_OK and finishes the host
 * activity.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torreren.R;
import com.torreren.parse.User;
import com.torreren.util.ToastUtil;

public class LogInFragment extends Fragment implements View.OnClickListener,
        User.LogInCallback {

    public interface Callback {
        void onCreateAccountClick();

        void onResetPasswordClick();
    }

    private Button logInButton;
    private Callback callback;
    private EditText etUsername, etPassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast if the host does not implement Callback. It is rethrown with a
            // message that names the host activity.
            callback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logInButton = (Button) view.findViewById(R.id.btn_log_in);
        etUsername = (EditText) view.findViewById(R.id.et_username);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        Button createAccount = (Button) view.findViewById(R.id.btn_create_account);
        Button resetPassword = (Button) view.findViewById(R.id.button_reset_password);
        logInButton.setOnClickListener(this);
        resetPassword.setOnClickListener(this);
        createAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than create-account or reset-password runs logIn. Only the log-in button
        // is registered besides those two.
        if (v.getId() == R.id.btn_create_account) {
            callback.onCreateAccountClick();
        } else if (v.getId() == R.id.button_reset_password) {
            callback.onResetPasswordClick();
        } else {
            logIn();
        }
    }

    @Override
    public void onLogInSuccess() {
        // Returns RESULT_OK to whoever started the host activity, then closes it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onLogInNotFound() {
        // The button must be re-enabled on every failure path; otherwise it stays stuck in its
        // disabled "logging in" state.
        enableLogIn();
        ToastUtil.show(getContext(), R.string.toast_invalid_credentials);
    }

    @Override
    public void onLogInUsernameMissing() {
        enableLogIn();
        ToastUtil.show(getContext(), R.string.toast_username_missing);
    }

    @Override
    public void onLogInPasswordMissing() {
        enableLogIn();
        ToastUtil.show(getContext(), R.string.toast_password_missing);
    }

    @Override
    public void onLogInConnectionProblem() {
        enableLogIn();
        ToastUtil.show(getContext(), R.string.toast_connection_problem);
    }

    @Override
    public void onLogInUnknownProblem() {
        enableLogIn();
        ToastUtil.show(getContext(), R.string.toast_unknown_problem);
    }

    private void logIn() {
        String username = etUsername.getEditableText().toString();
        String password = etPassword.getEditableText().toString();
        // The empty checks run in order, username first, so only the first missing field is
        // reported. The button is disabled only once both fields are non-empty and the request is
        // actually sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(getContext(), R.string.toast_username_required);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getContext(), R.string.toast_password_required);
        } else {
            disableLogIn();
            User.logIn(username, password, this);
        }
    }

    private void enableLogIn() {
        logInButton.setText(R.string.button_log_in);
        logInButton.setEnabled(true);
    }

    private void disableLogIn() {
        logInButton.setText(R.string.button_logging_in);
        logInButton.setEnabled(false);
    }
}
