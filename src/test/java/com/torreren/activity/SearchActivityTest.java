/*
 * Robolectric tests of the search screen, which the main list's floating button opens for a
 * result. sendSearch presses the search menu item, checks that the screen finishes with RESULT_OK
 * and hands that result to main under the same request Intent. It then waits for main's list to
 * get an adapter. setUp saves four items for one seller: three active, two of them at the same
 * coordinates and the third at other coordinates, and one that has ended.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.torreren.Server.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult opened;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        ParseUser.logOut();
        Server.deleteAllItems();
        ParseUser seller = Server.signUp("secret");
        Server.saveItem(seller, "Red Lamp", -HOUR, HOUR, 40.4168, -3.7038);
        Server.saveItem(seller, "Chair", -HOUR, HOUR, 40.4168, -3.7038);
        Server.saveItem(seller, "lamp shade", -HOUR, HOUR, 41.3874, 2.1686);
        Server.saveItem(seller, "Old lamp", -2 * HOUR, -HOUR, 40.4168, -3.7038);
        // The second logOut means main opens with no current user.
        ParseUser.logOut();
        main = MainActivityTest.openList();
        openSearch();
    }

    private void openSearch() {
        main.findViewById(R.id.fab).performClick();
        // The request is kept so each result can be delivered back to main against the Intent that
        // started the search.
        opened = shadowOf(main).getNextStartedActivityForResult();
        search = Robolectric.buildActivity(SearchActivity.class, opened.intent).setup().get();
    }

    private EditText place() {
        return (EditText) search.findViewById(R.id.et_place);
    }

    private SeekBar radius() {
        return (SeekBar) search.findViewById(R.id.sb_radius);
    }

    private void touchPlace(float x) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at height 1 is all the place field reacts to: x 0 opens the picker,
        // while x one pixel inside the right edge hits the clear icon.
        place().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private Intent sendSearch() {
        search.onOptionsItemSelected(Server.menu(search).findItem(R.id.mi_search));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv);
        Server.await(() -> rv.getAdapter() != null);
        return result;
    }

    @Test
    public void searchesActiveItemsByPartOfTheNameInAnyCase() {
        ((EditText) search.findViewById(R.id.et_name)).setText("LAMP");
        Intent result = sendSearch();

        assertNull(result.getStringExtra("place"));
        // "LAMP" matches "Red Lamp" and "lamp shade" regardless of case. "Old lamp" is left out
        // because it has ended. With no place picked, the result has no place extra.
        assertEquals(List.of("lamp shade", "Red Lamp"), MainActivityTest.names(main));
    }

    @Test
    public void searchesWithinTheRadiusOfThePickedPlaceUntilTheCloseIconClearsIt() {
        // The radius bar stays disabled until a place is picked.
        assertFalse(radius().isEnabled());
        touchPlace(0);
        ShadowActivity.IntentForResult picker = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        // The stub PlacePicker reads the name, latitude and longitude extras, so this Intent
        // stands for the picker's answer.
        shadowOf(search).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Madrid").putExtra("latitude", 40.42).putExtra("longitude", -3.70));
        assertEquals("Madrid", place().getText().toString());
        assertTrue(radius().isEnabled());
        radius().setProgress(10);
        sendSearch();
        // With radius 10 around the picked point, only the two active items at the nearby
        // coordinates match; the active item elsewhere is excluded.
        assertEquals(Set.of("Chair", "Red Lamp"), new HashSet<>(MainActivityTest.names(main)));

        openSearch();
        // Reopening shows the last place and radius again, with the bar still enabled.
        assertEquals("Madrid", place().getText().toString());
        assertEquals(10, radius().getProgress());
        assertTrue(radius().isEnabled());
        touchPlace(place().getRight() - 1);
        assertEquals("", place().getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, so clearing the place also
        // removes the close icon itself.
        assertNull(place().getCompoundDrawables()[2]);
        assertFalse(radius().isEnabled());
        Intent result = sendSearch();
        assertNull(result.getStringExtra("place"));
        // Default 1 against a result of 0 shows the latitude extra is still sent, as 0, after the
        // place is cleared.
        assertEquals(0, result.getDoubleExtra("latitude", 1), 0);
        // Without a place, all three active items are listed again.
        assertEquals(3, MainActivityTest.names(main).size());
    }

    @Test
    public void upCancelsAndKeepsTheList() {
        RecyclerView.Adapter<?> list = ((RecyclerView) main.findViewById(R.id.rv)).getAdapter();
        ((EditText) search.findViewById(R.id.et_name)).setText("chair");
        // android.R.id.home stands for the Up button in the action bar.
        search.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // assertSame shows that a cancelled result leaves main's adapter in place rather than
        // reloading it.
        assertSame(list, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter());
        assertEquals(3, MainActivityTest.names(main).size());
    }
}
