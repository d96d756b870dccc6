/*
 * Sends a password-reset request for an email address. Input is checked locally first: it must be
 * non-empty and match the platform's email pattern. Then User.resetPassword is called with this
 * fragment as its callback. On success the field and button are hidden and the help text is
 * replaced. Each error re-enables the button and shows a toast.
 */
package com.torreren.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.R;
import com.torreren.parse.User;
import com.torreren.util.ToastUtil;

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, User.ResetPasswordCallback {

    private TextView tvHelp;
    private EditText etEmail;
    private Button buttonReset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvHelp = (TextView) view.findViewById(R.id.tv_help);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        buttonReset = (Button) view.findViewById(R.id.button_reset_password);
        buttonReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_reset_password) {
            resetPassword();
        }
    }

    @Override
    public void onResetPasswordSuccess() {
        // Success does not re-enable sending. Hiding the field and button leaves only the success
        // message, so the request cannot be sent a second time from this screen.
        buttonReset.setVisibility(View.GONE);
        etEmail.setVisibility(View.GONE);
        tvHelp.setText(R.string.text_reset_password_success);
    }

    @Override
    public void onResetPasswordEmailNotFoundError() {
        enableSend();
        ToastUtil.show(getContext(), R.string.toast_email_not_found);
    }

    @Override
    public void onResetPasswordConnectionError() {
        enableSend();
        ToastUtil.show(getContext(), R.string.toast_connection_problem);
    }

    @Override
    public void onResetPasswordUnknownError() {
        enableSend();
        ToastUtil.show(getContext(), R.string.toast_unknown_problem);
    }

    private void disableSend() {
        buttonReset.setText(R.string.button_sending);
        buttonReset.setEnabled(false);
    }

    private void enableSend() {
        buttonReset.setText(R.string.button_send);
        buttonReset.setEnabled(true);
    }

    /**
     * An empty field and a badly formatted address get separate toasts. Sending is disabled only
     * when a request is actually made.
     */
    private void resetPassword() {
        String email = etEmail.getEditableText().toString();
        if(TextUtils.isEmpty(email)) {
            ToastUtil.show(getContext(), R.string.toast_email_required);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.show(getContext(), R.string.toast_email_format);
        } else {
            disableSend();
            User.resetPassword(email, this);
        }
    }
}
