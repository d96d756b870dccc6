/*
 * Drives AccountActivity's log-in, sign-up and password-reset forms against the live server. Each
 * test checks what an attempt leaves behind: toasts, the activity's result, the current Parse
 * user, and mail written by the server. setUp signs a fresh user up and then logs out, so every
 * test starts signed out with known credentials. Validation is exercised one step at a time, each
 * step filling the field that the previous toast named.
 */
package com.torreren.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * The user made in setUp, whose password is always "secret"; name and email are kept for
     * typing and for collision checks.
     */
    private ParseUser user;
    private String username;
    private String email;
    /**
     * The activity under test; the first test replaces it with one built from MainActivity's
     * intent.
     */
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        // The server URL is static and shared across test classes, so it is pointed at the running
        // server before each test.
        Server.reachable(true);
        user = Server.signUp("secret");
        username = user.getUsername();
        email = user.getEmail();
        // Logging out after signing up means the activity opens with no current user.
        ParseUser.logOut();
        account = Robolectric.setupActivity(AccountActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) account.findViewById(id)).setText(text);
    }

    private void click(int id) {
        account.findViewById(id).performClick();
        // Idles the looper once, so a click's immediate effects are visible; server replies are
        // waited for separately.
        Server.await(() -> true);
    }

    private void assertToast(int message) {
        // Polls until the latest toast has the expected resource text, failing after 20 seconds.
        Server.await(() -> account.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInFromTheNewItemOrProfileMenuShowsTheLogOutItem() {
        for (int item : new int[]{R.id.mi_new_item, R.id.mi_profile}) {
            // Each round starts logged out on a new MainActivity, so the log-out item starts
            // hidden.
            ParseUser.logOut();
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            Menu menu = Server.menu(main);
            assertFalse(menu.findItem(R.id.mi_logout).isVisible());
            // Picking the item while logged out is expected to start AccountActivity for a result,
            // and that intent is used to build it.
            main.onOptionsItemSelected(menu.findItem(item));
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // Android sends a result back only for a request code of 0 or more.
            assertTrue(started.requestCode >= 0);
            account = Robolectric.buildActivity(AccountActivity.class, started.intent).setup().get();

            type(R.id.et_username, username);
            type(R.id.et_password, "secret");
            click(R.id.btn_log_in);
            // A successful log-in finishes the activity only after the server answers, hence the
            // wait on isFinishing.
            Server.await(() -> account.isFinishing());

            assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
            assertEquals(username, ParseUser.getCurrentUser().getUsername());
            // Hands MainActivity the result by hand; the same menu object must then show the
            // log-out item.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertTrue(menu.findItem(R.id.mi_logout).isVisible());
        }
    }

    @Test
    public void logInCatchesEmptyFieldsAndWrongPasswords() {
        // With every field empty, the username is checked first, then the password, both before
        // any request is sent.
        click(R.id.btn_log_in);
        assertToast(R.string.toast_username_required);
        type(R.id.et_username, username);
        click(R.id.btn_log_in);
        assertToast(R.string.toast_password_required);

        type(R.id.et_password, "wrong");
        click(R.id.btn_log_in);
        // Only this attempt reaches the server. Afterwards the button is enabled again and no user
        // is current.
        assertToast(R.string.toast_invalid_credentials);
        assertTrue(account.findViewById(R.id.btn_log_in).isEnabled());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signUpCreatesTheUserAndLogsIn() {
        // Switches the same activity to its sign-up form, whose email field and sign-up button the
        // next steps use.
        click(R.id.btn_create_account);
        String name = Server.unique("new");
        type(R.id.et_username, name);
        type(R.id.et_email, name + "@example.com");
        type(R.id.et_password, "secret");
        click(R.id.btn_sign_up);
        Server.await(() -> account.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void signUpCatchesEmptyFieldsBadEmailsAndTakenNamesAndEmails() {
        click(R.id.btn_create_account);
        click(R.id.btn_sign_up);
        assertToast(R.string.toast_username_required);
        type(R.id.et_username, username);
        click(R.id.btn_sign_up);
        assertToast(R.string.toast_email_required);
        type(R.id.et_email, "no-at-sign");
        click(R.id.btn_sign_up);
        assertToast(R.string.toast_email_format);
        // A unique, well-formed email gets past the email checks, leaving only the password empty.
        type(R.id.et_email, Server.unique("other") + "@example.com");
        click(R.id.btn_sign_up);
        assertToast(R.string.toast_password_required);

        type(R.id.et_password, "secret");
        click(R.id.btn_sign_up);
        // The setUp user's name is taken. With a fresh name and that user's email, the email check
        // fails instead.
        assertToast(R.string.toast_username_taken);
        type(R.id.et_username, Server.unique("other"));
        type(R.id.et_email, email);
        click(R.id.btn_sign_up);
        assertToast(R.string.toast_email_taken);
        assertTrue(account.findViewById(R.id.btn_sign_up).isEnabled());
    }

    @Test
    public void resetPasswordSendsTheMailAndHidesTheForm() throws Exception {
        // The first click opens the reset form; the second sends the request.
        click(R.id.button_reset_password);
        type(R.id.et_email, email);
        click(R.id.button_reset_password);
        Server.await(() -> account.findViewById(R.id.et_email).getVisibility() == View.GONE);

        assertEquals(View.GONE, account.findViewById(R.id.button_reset_password).getVisibility());
        assertEquals(account.getString(R.string.text_reset_password_success),
                ((TextView) account.findViewById(R.id.tv_help)).getText().toString());
        // The server writes each mail to server/mail as a file whose name ends with "-", the
        // address and ".txt". Exactly one must match, which relies on the address being unique to
        // this run.
        File[] mails = new File("server/mail").listFiles((dir, name) -> name.endsWith("-" + email + ".txt"));
        assertEquals(1, mails.length);
        // The mail must contain a link back to the Parse server the tests run against.
        assertTrue(new String(Files.readAllBytes(mails[0].toPath())).contains("http://localhost:1337/parse/"));
    }

    @Test
    public void resetPasswordCatchesEmptyBadAndUnknownEmails() {
        click(R.id.button_reset_password);
        // Clicked again with the email field still empty.
        click(R.id.button_reset_password);
        assertToast(R.string.toast_email_required);
        type(R.id.et_email, "no-at-sign");
        click(R.id.button_reset_password);
        assertToast(R.string.toast_email_format);
        type(R.id.et_email, Server.unique("nobody") + "@example.com");
        click(R.id.button_reset_password);
        // A well-formed address that no user has is rejected by the server.
        assertToast(R.string.toast_email_not_found);
        assertTrue(account.findViewById(R.id.button_reset_password).isEnabled());
    }

    @Test
    public void logOutEndsTheSessionAndHidesTheItem() throws Exception {
        // Logging in before MainActivity starts makes its first menu show the log-out item.
        ParseUser.logIn(username, "secret");
        String session = ParseUser.getCurrentUser().getSessionToken();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Menu menu = Server.menu(main);
        assertTrue(menu.findItem(R.id.mi_logout).isVisible());

        main.onOptionsItemSelected(menu.findItem(R.id.mi_logout));
        // Log-out completes in the background; the current user becomes null when it is done.
        Server.await(() -> ParseUser.getCurrentUser() == null);

        assertFalse(menu.findItem(R.id.mi_logout).isVisible());
        try {
            // Reusing the old token must fail with INVALID_SESSION_TOKEN. This shows the server
            // ended the session, not only the local state.
            ParseUser.become(session);
            fail("the session still works");
        } catch (ParseException e) {
            assertEquals(ParseException.INVALID_SESSION_TOKEN, e.getCode());
        }
    }
}
