package com.torreren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.torreren.R;
import com.torreren.parse.User;
import com.torreren.util.ToastUtil;
import com.parse.ParseUser;

/**
 * Edits the current user's username, e-mail and password. The result is RESULT_OK only after a
 * successful save and RESULT_CANCELED when the user leaves with Up.
 */
public class EditProfileActivity extends AppCompatActivity implements User.SaveProfileCallback {

    EditText etUsername;
    EditText etEmail;
    EditText etNewPassword;
    MenuItem saveMenuItem;
    /**
     * Read when the activity is constructed. A logged-in user is assumed, since onCreate reads
     * from it without a null check.
     */
    ParseUser currentUser = User.getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // EditTexts
        etUsername = (EditText) findViewById(R.id.et_username);
        etEmail = (EditText) findViewById(R.id.et_email);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);

        // Set the Username and E-mail to the current user's information.
        etUsername.setText(currentUser.getUsername());
        etEmail.setText(currentUser.getEmail());
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // MenuItem
        saveMenuItem = menu.getItem(0);
        // save(), enableSave() and disableSave() use saveMenuItem, so the save entry must stay the
        // first item in menu_save.
        return true;
    }

    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mi_save:
                save(); // Saving
                return true;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish(); // Finish the activity without a result.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveSuccess() {

        // Set the result to RESULT_OK to report that the profile was saved.
        setResult(RESULT_OK);
        // Finish the activity
        finish();
    }

    /**
     * Every failure callback re-enables the save option that disableSave() turned off before the
     * request, then shows the reason.
     */
    @Override
    public void onSaveUsernameMissing() {
        enableSave();
        ToastUtil.show(this, R.string.toast_username_missing);
    }

    @Override
    public void onSaveEmailMissing() {
        enableSave();
        ToastUtil.show(this, R.string.toast_email_missing);
    }

    @Override
    public void onSaveUsernameTaken() {
        enableSave();
        ToastUtil.show(this, R.string.toast_username_taken);
    }

    @Override
    public void onSaveEmailTaken() {
        enableSave();
        ToastUtil.show(this, R.string.toast_email_taken);
    }

    @Override
    public void onSaveConnectionProblem() {
        enableSave();
        ToastUtil.show(this, R.string.toast_connection_problem);
    }

    @Override
    public void onSaveUnknownProblem() {
        enableSave();
        ToastUtil.show(this, R.string.toast_unknown_problem);
    }

    /**
     * The fields are checked before any network call. An empty new password with an unchanged
     * username and e-mail counts as no change.
     */
    private void save(){
        String username = etUsername.getEditableText().toString();
        String email = etEmail.getEditableText().toString();
        String newPassword = etNewPassword.getEditableText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getString(R.string.toast_username_required), Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.toast_email_required), Toast.LENGTH_LONG).show();
        }
        else if (username.equals(currentUser.getUsername()) && email.equals(currentUser.getEmail())
                && TextUtils.isEmpty(newPassword)){
            Toast.makeText(this, getString(R.string.toast_no_changes), Toast.LENGTH_LONG).show();
        }
        else {
            // When the parameters are OK; then disable the save option and Call the saveProfile() method.
            disableSave();
            // Disabling save first stops a second tap from sending another request while this one
            // is pending.
            User.saveProfile(username, email, newPassword, this);
        }
    }

    private void enableSave(){
        saveMenuItem.setTitle(getString(R.string.mi_save));
        saveMenuItem.setEnabled(true);
    }

    private void disableSave(){
        saveMenuItem.setTitle(getString(R.string.mi_saving));
        saveMenuItem.setEnabled(false);
    }

}
