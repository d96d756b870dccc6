/*
 * Checks EditProfileActivity against the live server, opened the way a user would open it.
 * ProfileActivity's edit item starts it for a result, and that intent is used to build it. Two
 * users exist so that the logged-in second one can collide with the first one's name and email.
 * Saves go through the options menu, and outcomes are read from toasts or from the result set when
 * the activity finishes.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private ParseUser other;
    private ParseUser user;
    private EditProfileActivity edit;
    private Menu menu;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        other = Server.signUp("secret");
        // Signed up last, so this user is the current one that the profile and edit screens show.
        user = Server.signUp("secret");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        profile.onOptionsItemSelected(Server.menu(profile).findItem(R.id.mi_edit_profile));
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(EditProfileActivity.class, started).setup().get();
        // Kept so the same save item can be checked for being enabled again after a failed save.
        menu = Server.menu(edit);
    }

    private EditText field(int id) {
        return (EditText) edit.findViewById(id);
    }

    private void saveAndSee(int message) {
        edit.onOptionsItemSelected(menu.findItem(R.id.mi_save));
        // Waits up to 20 seconds for the toast naming the expected problem.
        Server.await(() -> edit.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savesANewUserNameEmailAndPassword() throws Exception {
        assertEquals(user.getUsername(), field(R.id.et_username).getText().toString());
        assertEquals(user.getEmail(), field(R.id.et_email).getText().toString());
        String name = Server.unique("renamed");
        field(R.id.et_username).setText(name);
        field(R.id.et_email).setText(name + "@example.com");
        field(R.id.et_new_password).setText("changed");
        edit.onOptionsItemSelected(menu.findItem(R.id.mi_save));
        Server.await(() -> edit.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        ParseUser.logOut();
        // A fresh log-in with the new name and password, returning the new email, proves all three
        // changes reached the server.
        assertEquals(name + "@example.com", ParseUser.logIn(name, "changed").getEmail());
    }

    @Test
    public void catchesEmptyFieldsNoChangesAndTakenNamesAndEmails() {
        String name = user.getUsername();
        field(R.id.et_username).setText("");
        saveAndSee(R.string.toast_username_required);
        field(R.id.et_username).setText(name);
        field(R.id.et_email).setText("");
        saveAndSee(R.string.toast_email_required);
        field(R.id.et_email).setText(user.getEmail());
        // Restoring both fields to their saved values counts as no change, which is reported
        // before any request.
        saveAndSee(R.string.toast_no_changes);

        field(R.id.et_username).setText(other.getUsername());
        saveAndSee(R.string.toast_username_taken);
        assertTrue(menu.findItem(R.id.mi_save).isEnabled());
        field(R.id.et_username).setText(name);
        field(R.id.et_email).setText(other.getEmail());
        saveAndSee(R.string.toast_email_taken);
        assertTrue(menu.findItem(R.id.mi_save).isEnabled());

        // The up arrow finishes without saving and with a cancelled result.
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }
}
