/*
 * Robolectric tests of the profile screen, opened from the main screen's profile menu item. They
 * check that it lists the user's own items ten at a time, loads the rest on scroll and puts a
 * newly saved item on top after a refresh. With no items, it shows an empty-state image and a
 * snack bar whose action loads again. setUp clears the server and saves one active item for a
 * different account before signing up the user under test.
 */
package com.torreren.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torreren.Server.HOUR;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ParseUser user;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        Server.deleteAllItems();
        // This active item belongs to another account; the counts below (10, 11, then 12) never
        // include it, so the profile lists only its own user's items.
        Server.saveItem(Server.signUp("secret"), "Not mine", -HOUR, HOUR, 1, 1);
        user = Server.signUp("secret");
    }

    private ProfileActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onOptionsItemSelected(Server.menu(main).findItem(R.id.mi_profile));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
        // Loading is asynchronous, so open waits until either the list has an adapter or the
        // empty-state image is shown; the empty-state test relies on the second condition.
        Server.await(() -> rv(profile).getAdapter() != null || profile.findViewById(R.id.iv).isShown());
        return profile;
    }

    private static RecyclerView rv(ProfileActivity profile) {
        return (RecyclerView) profile.findViewById(R.id.rv);
    }

    @Test
    public void listsTheUsersOwnItemsPagesAndAddsNewerOnesOnTop() throws Exception {
        Server.saveItem(user, "Ended", -2 * HOUR, -HOUR, 1, 1);
        for (int i = 1; i <= 10; i++) {
            Server.saveItem(user, "Mine " + i, -HOUR, HOUR, 1, 1);
        }
        ProfileActivity profile = open();
        // The first load holds ten rows with the last saved item on top, so the ended item, saved
        // first, is not yet loaded.
        assertEquals(10, MainActivityTest.names(profile).size());
        assertEquals("Mine 10", MainActivityTest.names(profile).get(0));

        // Scrolling far past the end triggers the next page; the wait also requires that no row's
        // name is still null.
        rv(profile).scrollBy(0, 100_000);
        Server.await(() -> MainActivityTest.names(profile).size() == 11 && !MainActivityTest.names(profile).contains(null));
        // The item that ended an hour ago is still listed, at index 10.
        assertEquals("Ended", MainActivityTest.names(profile).get(10));

        Server.saveItem(user, "Newest", -HOUR, HOUR, 1, 1);
        profile.onRefresh();
        Server.await(() -> MainActivityTest.names(profile).size() == 12);
        // After onRefresh the list grows by one instead of being replaced, with the new item above
        // the previous top row.
        assertEquals(List.of("Newest", "Mine 10"), MainActivityTest.names(profile).subList(0, 2));
    }

    @Test
    public void noItemsShowsTheEmptyStateAndTryAgainLoads() throws Exception {
        ProfileActivity profile = open();
        ImageView iv = (ImageView) profile.findViewById(R.id.iv);
        // With no items, the image shows the ic_no_meals drawable and the snack bar shows the
        // no-items text.
        assertEquals(R.mipmap.ic_no_meals, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(profile.getString(R.string.snack_bar_no_items), Server.snackBarText(profile));

        Server.saveItem(user, "First", -HOUR, HOUR, 1, 1);
        Server.clickSnackBarAction(profile);
        Server.await(() -> rv(profile).getAdapter() != null);
        assertEquals(List.of("First"), MainActivityTest.names(profile));
        // Once rows load, the empty-state image is hidden with GONE.
        assertEquals(View.GONE, iv.getVisibility());
    }
}
