/*
 * User subclasses the Parse user class "_User" and exposes account operations as static methods:
 * log in, sign up, password reset, log out and profile save. Each method starts the matching Parse
 * background call. On completion it calls exactly one method of its own callback interface, chosen
 * from the ParseException code. A null exception means success, CONNECTION_FAILED means a
 * connection problem, and any code not listed in a method means an unknown problem. saveProfile
 * changes the object returned by ParseUser.getCurrentUser, so a user must be logged in before it
 * is called.
 */
package com.torreren.parse;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

@ParseClassName("_User")
public class User extends ParseUser {

    /**
     * Public no-argument constructor, used by signUp and for creating instances of the registered
     * subclass.
     */
    public User() {
        super();
    }

    /**
     * Logs in with the given credentials. The returned user is not handed to the callback, so
     * callers read the current user after onLogInSuccess.
     */
    public static void logIn(final String username, final String password, final LogInCallback callback) {
        ParseUser.logInInBackground(username, password, new com.parse.LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if (e == null) {
                    callback.onLogInSuccess();
                } else {
                    // Missing username, missing password, object not found and connection failure
                    // each have their own callback method; any other code goes to
                    // onLogInUnknownProblem.
                    switch (e.getCode()) {
                        case ParseException.USERNAME_MISSING:
                            callback.onLogInUsernameMissing();
                            break;
                        case ParseException.PASSWORD_MISSING:
                            callback.onLogInPasswordMissing();
                            break;
                        case ParseException.OBJECT_NOT_FOUND:
                            callback.onLogInNotFound();
                            break;
                        case ParseException.CONNECTION_FAILED:
                            callback.onLogInConnectionProblem();
                            break;
                        default:
                            callback.onLogInUnknownProblem();
                    }
                }
            }
        });
    }

    /**
     * Builds a new User from username, email and password and signs it up in the background.
     */
    public static void signUp(String username, String email, String password, final SignUpCallback callback) {
        User user = new User();
        user.setUsername(username);
        user.setEmail(email);
        user.setPassword(password);

        user.signUpInBackground(new com.parse.SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSignUpSuccess();
                } else {
                    // Sign-up errors distinguish missing or taken username, missing password,
                    // missing or taken email and connection failure; every other code is unknown.
                    switch (e.getCode()) {
                        case ParseException.USERNAME_MISSING:
                            callback.onSignUpUsernameMissing();
                            break;
                        case ParseException.PASSWORD_MISSING:
                            callback.onSignUpPasswordMissing();
                            break;
                        case ParseException.USERNAME_TAKEN:
                            callback.onSignUpUsernameTaken();
                            break;
                        case ParseException.EMAIL_TAKEN:
                            callback.onSignUpEmailTaken();
                            break;
                        case ParseException.EMAIL_MISSING:
                            callback.onSignUpEmailMissing();
                            break;
                        case ParseException.CONNECTION_FAILED:
                            callback.onSignUpConnectionProblem();
                            break;
                        default:
                            callback.onSignUpUnknownProblem();
                    }
                }
            }
        });
    }

    /**
     * Asks Parse to send a password-reset email to the given address.
     */
    public static void resetPassword(String email, final ResetPasswordCallback callback) {
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onResetPasswordSuccess();
                } else {
                    // An unknown address is reported apart from the other errors; the nested check
                    // then splits connection failures from everything else.
                    if (e.getCode() == ParseException.EMAIL_NOT_FOUND) {
                        callback.onResetPasswordEmailNotFoundError();
                    } else {
                        if (e.getCode() == ParseException.CONNECTION_FAILED) {
                            callback.onResetPasswordConnectionError();
                        } else {
                            callback.onResetPasswordUnknownError();
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs out in the background; errors are only split into connection and unknown.
     */
    public static void logOut(final LogOutCallback callback) {
        ParseUser.logOutInBackground(new com.parse.LogOutCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onLogOutSuccess();
                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        callback.onLogOutConnectionProblem();
                    } else {
                        callback.onLogOutUnknownProblem();
                    }
                }
            }
        });
    }

    /**
     * Updates the logged-in user's username and email, and the password only when newPassword is
     * non-empty, so a blank field keeps the old password. It then saves in the background.
     */
    public static void saveProfile(String username, String email, String newPassword, final SaveProfileCallback callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();

        currentUser.setUsername(username);
        currentUser.setEmail(email);
        // An empty or null newPassword leaves the password unchanged.
        if (!TextUtils.isEmpty(newPassword)) {
            currentUser.setPassword(newPassword);
        }

        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSaveSuccess();
                } else {
                    // Save errors map to missing or taken username, missing or taken email and
                    // connection failure; there is no case for the password.
                    switch (e.getCode()) {
                        case ParseException.USERNAME_MISSING:
                            callback.onSaveUsernameMissing();
                            break;
                        case ParseException.USERNAME_TAKEN:
                            callback.onSaveUsernameTaken();
                            break;
                        case ParseException.EMAIL_TAKEN:
                            callback.onSaveEmailTaken();
                            break;
                        case ParseException.EMAIL_MISSING:
                            callback.onSaveEmailMissing();
                            break;
                        case ParseException.CONNECTION_FAILED:
                            callback.onSaveConnectionProblem();
                            break;
                        default:
                            callback.onSaveUnknownProblem();
                    }
                }
            }
        });
    }

    /**
     * Outcomes of logIn; exactly one method is called per attempt.
     */
    public interface LogInCallback {
        void onLogInSuccess();

        void onLogInUsernameMissing();

        void onLogInPasswordMissing();

        void onLogInNotFound();

        void onLogInUnknownProblem();

        void onLogInConnectionProblem();
    }

    /**
     * Outcomes of signUp; exactly one method is called per attempt.
     */
    public interface SignUpCallback {
        void onSignUpSuccess();

        void onSignUpUsernameMissing();

        void onSignUpPasswordMissing();

        void onSignUpUsernameTaken();

        void onSignUpEmailTaken();

        void onSignUpEmailMissing();

        void onSignUpUnknownProblem();

        void onSignUpConnectionProblem();
    }

    /**
     * Outcomes of resetPassword; exactly one method is called per request.
     */
    public interface ResetPasswordCallback {
        void onResetPasswordSuccess();

        void onResetPasswordEmailNotFoundError();

        void onResetPasswordUnknownError();

        void onResetPasswordConnectionError();
    }

    /**
     * Outcomes of logOut.
     */
    public interface LogOutCallback {
        void onLogOutSuccess();

        void onLogOutUnknownProblem();

        void onLogOutConnectionProblem();
    }

    /**
     * Outcomes of saveProfile; exactly one method is called per save.
     */
    public interface SaveProfileCallback {
        void onSaveSuccess();

        void onSaveUsernameMissing();

        void onSaveUsernameTaken();

        void onSaveEmailTaken();

        void onSaveEmailMissing();

        void onSaveUnknownProblem();

        void onSaveConnectionProblem();
    }
}
