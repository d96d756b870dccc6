/*
 * Checks MainActivity's list against the live server: which items show and in what order, the
 * empty and connection-error states with their snack bars, and paging and pull-to-refresh. setUp
 * deletes every item and signs one seller up, then logs out. Each test therefore sees exactly the
 * items it saves, as an anonymous visitor. names reads the adapter's items, and openList waits for
 * the first load to end either way.
 */
package com.torreren.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;
import com.torreren.adapter.ItemsRecyclerAdapter;
import com.torreren.parse.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.torreren.Server.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ParseUser seller;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        ParseUser.logOut();
        Server.deleteAllItems();
        seller = Server.signUp("secret");
        ParseUser.logOut();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the shared server URL that a test may have pointed away.
        Server.reachable(true);
    }

    static List<String> names(android.app.Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (Item item : ((ItemsRecyclerAdapter) rv.getAdapter()).getItems()) {
            // A null entry is kept, since it marks a row still loading, such as the bottom row
            // while the next page is fetched.
            names.add(item == null ? null : item.getName());
        }
        return names;
    }

    static MainActivity openList() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first load has ended once the adapter is set or the empty or error image is visible.
        Server.await(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter() != null
                || activity.findViewById(R.id.iv).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void listsItemsActiveNowNewestFirstWithTheirRows() throws Exception {
        // Offsets are hours from now. Only Older (-2 to +2) and Newer (-1 to +1) cover the
        // present; Ended closed an hour ago and Future opens in an hour.
        Server.saveItem(seller, "Older", -2 * HOUR, 2 * HOUR, 1, 1);
        Server.saveItem(seller, "Ended", -2 * HOUR, -HOUR, 1, 1);
        Server.saveItem(seller, "Future", HOUR, 2 * HOUR, 1, 1);
        Server.saveItem(seller, "Newer", -HOUR, HOUR, 1, 1);

        MainActivity activity = openList();

        // Newer was both saved later and starts later, so it leads.
        assertEquals(List.of("Newer", "Older"), names(activity));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Newer", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(seller.getUsername(), ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        // saveItem's price 10.5 and currency EUR show together as one string.
        assertEquals("10.5 EUR", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("Place of Newer", ((TextView) row.findViewById(R.id.tv_place)).getText().toString());
    }

    @Test
    public void noItemsShowsTheEmptyStateAndItsSnackBar() {
        MainActivity activity = openList();

        ImageView iv = (ImageView) activity.findViewById(R.id.iv);
        assertEquals(View.VISIBLE, iv.getVisibility());
        // getCreatedFromResId tells which drawable resource the image was built from.
        assertEquals(R.mipmap.ic_no_meals, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.srl).getVisibility());
        assertEquals(activity.getString(R.string.snack_bar_no_items), Server.snackBarText(activity));
    }

    @Test
    public void serverDownShowsTheConnectionStateAndTryAgainLoads() throws Exception {
        Server.saveItem(seller, "Lamp", -HOUR, HOUR, 1, 1);
        // The item exists, but the first load goes to the unreachable port and fails.
        Server.reachable(false);

        MainActivity activity = openList();

        ImageView iv = (ImageView) activity.findViewById(R.id.iv);
        assertEquals(R.mipmap.ic_connection, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.snack_bar_connection_error), Server.snackBarText(activity));

        Server.reachable(true);
        // The snack bar's action retries the load, now that the server answers.
        Server.clickSnackBarAction(activity);
        Server.await(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter() != null);
        assertEquals(List.of("Lamp"), names(activity));
        assertEquals(View.GONE, iv.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.srl).getVisibility());
    }

    @Test
    public void scrollingDownLoadsTheNextPageAndPullingDownReloads() throws Exception {
        // Twelve items against a first page of ten leave two for the next page.
        for (int i = 1; i <= 12; i++) {
            Server.saveItem(seller, "Item " + i, -HOUR, HOUR, 1, 1);
        }
        MainActivity activity = openList();
        assertEquals(10, names(activity).size());

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Scrolling far past the end reaches the bottom and asks for the next page. The null
        // loading row appears at once, before the server answers.
        rv.scrollBy(0, 100_000);
        assertNull(names(activity).get(10));
        Server.await(() -> names(activity).size() == 12 && !names(activity).contains(null));
        // The second page holds the two oldest saves, Item 2 then Item 1, so the list runs newest
        // first.
        assertEquals(List.of("Item 2", "Item 1"), names(activity).subList(10, 12));
        rv.scrollBy(0, 100_000);
        // A further scroll finds no more items, and the bottom snack bar says so.
        Server.await(() -> activity.getString(R.string.snack_bar_no_items_bottom).equals(Server.snackBarText(activity)));

        Server.saveItem(seller, "Item 13", -HOUR, HOUR, 1, 1);
        // Refresh starts over from the first page of ten, now led by Item 13. One more scroll then
        // loads the remaining three, making thirteen.
        activity.onRefresh();
        Server.await(() -> rv.getAdapter() != null);
        assertEquals(10, names(activity).size());
        assertEquals("Item 13", names(activity).get(0));
        rv.scrollBy(0, 100_000);
        Server.await(() -> names(activity).size() == 13 && !names(activity).contains(null));
    }
}
