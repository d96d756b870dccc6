/*
 * Shows the account screens in the fl_start container: the log-in form first, then, on the log-in
 * fragment's callbacks, a reset-password or sign-up form in its place. Those two go on the back
 * stack, so Back returns to the log-in form.
 */
package com.torreren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torreren.R;
import com.torreren.fragment.LogInFragment;
import com.torreren.fragment.ResetPasswordFragment;
import com.torreren.fragment.SignUpFragment;

public class AccountActivity extends AppCompatActivity implements LogInFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since the transaction below needs its fl_start container
        // to exist.
        setContentView(R.layout.activity_account);
        // Place the LogInFragment inside the Account Activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_start, new LogInFragment()).commit();
    }

    @Override
    public void onResetPasswordClick() {
        // ResetPasswordFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_start, new ResetPasswordFragment())
                .addToBackStack(null).commit();
    }

    @Override
    public void onCreateAccountClick() {
        // SignUpFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_start, new SignUpFragment())
                .addToBackStack(null).commit();
    }

}
