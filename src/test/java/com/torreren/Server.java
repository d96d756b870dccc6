/*
 * Helpers shared by the Robolectric tests, which run against a live Parse server. signUp, saveItem
 * and deleteAllItems set data up directly through the SDK. await pumps queued main-thread work
 * until a test's condition holds. reachable swaps the SDK's static server URL, so that later
 * requests fail or succeed. menu and the snack-bar helpers read what an activity shows without a
 * real action bar. The static block runs once, when the class is first loaded.
 */
package com.torreren;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torreren.parse.Item;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers around the running Parse server (server/start.sh): data made through the Parse SDK
 * as another device would, the main looper run until the app's callbacks arrive, and the server
 * made unreachable.
 */
public class Server {

    /**
     * One hour in milliseconds, for the offsets saveItem takes.
     */
    public static final long HOUR = 3600_000L;

    static {
        // Retries of a failed request come fast, so a connection error is told within a second.
        try {
            // If the class or method cannot be found, class initialisation throws, and every test
            // that touches Server fails.
            Method delay = Class.forName("com.parse.ParseRequest")
                    .getMethod("setDefaultInitialRetryDelay", long.class);
            delay.setAccessible(true);
            // The method is static, so it is invoked on null with a 10 ms delay.
            delay.invoke(null, 10L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, for 20 seconds at the most. */
    public static void await(BooleanSupplier condition) {
        // 400 rounds with a 50 ms sleep make the 20-second bound. The looper is idled before each
        // check, so callbacks posted by background Parse work have run before the condition is
        // read.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static String unique(String prefix) {
        // Eight characters of a random UUID keep names unique across runs against the same server;
        // for example, "user" becomes something like "user3f2a9c1b".
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a new user up, who stays logged in. */
    public static ParseUser signUp(String password) throws ParseException {
        String name = unique("user");
        ParseUser user = new com.torreren.parse.User();
        user.setUsername(name);
        user.setEmail(name + "@example.com");
        user.setPassword(password);
        // signUp is a blocking call that throws ParseException if the name or email is taken. On
        // success, the SDK makes this user the current one.
        user.signUp();
        return user;
    }

    public static void deleteAllItems() throws ParseException {
        // At most 1000 items are fetched and deleted in one call.
        ParseObject.deleteAll(ParseQuery.getQuery(Item.class).setLimit(1000).find());
    }

    /** Saves an item of the given user, on offer from start to end (milliseconds from now). */
    public static Item saveItem(ParseUser user, String name, long start, long end, double latitude,
                                double longitude) throws ParseException {
        Item item = new Item();
        item.put("name", name);
        // A lower-case copy of the name is stored beside it, for example "Red Lamp" with "red
        // lamp".
        item.put("nameLowerCase", name.toLowerCase());
        item.put("price", 10.5);
        item.put("currency", "EUR");
        item.put("place", "Place of " + name);
        item.put("location", new com.parse.ParseGeoPoint(latitude, longitude));
        // The offsets are added to the clock at the moment of saving: start -HOUR and end HOUR
        // give a window from one hour ago to one hour ahead.
        item.put("start", new Date(System.currentTimeMillis() + start));
        item.put("end", new Date(System.currentTimeMillis() + end));
        item.put("user", user);
        item.save();
        return item;
    }

    /** Points the app at a port where no server answers, or back at the running server. */
    public static void reachable(boolean reachable) throws Exception {
        // The static field is replaced for every later request in this process. A test that turns
        // the server off must therefore turn it back on, as the tearDown methods do.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        server.set(null, new URL(reachable ? "http://localhost:1337/parse/" : "http://localhost:9/parse/"));
    }

    /** The options menu that the activity makes, as the action bar would show it. */
    public static Menu menu(Activity activity) {
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, so items and their
        // visibility can be read without an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The text of the snack bar shown in the activity, or null. */
    public static String snackBarText(Activity activity) {
        // find accepts only shown views, so a dismissed or absent snack bar gives null.
        TextView tv = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return tv == null ? null : tv.getText().toString();
    }

    public static void clickSnackBarAction(Activity activity) {
        View action = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        action.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // A view that matches the id but is hidden is skipped, and the search goes on.
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so the view drawn on top, such as the
            // newest snack bar, is found first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
