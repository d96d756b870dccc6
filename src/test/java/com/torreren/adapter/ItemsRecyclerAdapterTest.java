/*
 * Robolectric tests of how the item list's rows are bound. The owner's row shows its description,
 * date range, cover image and map, phone, share and delete buttons, each of which starts the
 * expected Intent or removes the row. Another viewer sees the delete button hidden, and the phone,
 * description and cover hidden when those fields are unset. NATIVE graphics mode lets
 * Bitmap.compress produce real PNG bytes for the cover file. setUp clears the server and signs up
 * two users; the first test depends on owner, signed up last, being the one who may delete.
 */
package com.torreren.adapter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;
import com.torreren.activity.MainActivity;
import com.torreren.parse.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import static com.torreren.Server.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsRecyclerAdapterTest {

    private ParseUser other, owner;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        ParseUser.logOut();
        Server.deleteAllItems();
        other = Server.signUp("secret");
        owner = Server.signUp("secret");
    }

    /**
     * getDeclaredMethod also finds non-public methods, and setAccessible lets them be invoked from
     * this package.
     */
    private static Method method(String type, String name, Class<?>... parameters) throws Exception {
        Method method = Class.forName(type).getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }

    private View firstRow(MainActivity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        Server.await(() -> rv.getAdapter() != null);
        // This assumes position 0 is already laid out once the adapter is set; otherwise
        // findViewHolderForAdapterPosition gives null.
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnersRowShowsEverythingAndItsButtonsWork() throws Exception {
        // A device grants the permission at install, before Parse starts its queue of eventual
        // commands; Robolectric grants it only now, so the queue is told it is online and started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // getEventuallyQueue is static, hence the null receiver; resume is looked up on
        // ParseCommandCache, so the queue must be of that class.
        Object queue = method("com.parse.Parse", "getEventuallyQueue").invoke(null);
        method("com.parse.ParseEventuallyQueue", "setConnected", boolean.class).invoke(queue, true);
        method("com.parse.ParseCommandCache", "resume").invoke(queue);
        // The eight plain items from the other user are saved first, so the owner's two items are
        // the newest and sit at positions 0 and 1.
        for (int i = 1; i <= 8; i++) {
            Server.saveItem(other, "Plain " + i, -HOUR, HOUR, 1, 1);
        }
        Server.saveItem(owner, "Stool", -HOUR, HOUR, 1, 1);
        // Lamp is saved last, so it is the first row.
        Item item = Server.saveItem(owner, "Lamp", -HOUR, HOUR, 40.5, -3.5);
        item.put("description", "Brass");
        item.put("phone", "555 123");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        item.put("image", new ParseFile("cover.png", png.toByteArray()));
        // A second save stores the fields put after the first one.
        item.save();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View row = firstRow(activity);

        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_description).getVisibility());
        assertEquals("Brass", text(row, R.id.tv_description));
        assertEquals(DateUtils.formatDateRange(activity, item.getStart().getTime(), item.getEnd().getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE),
                text(row, R.id.tv_date));
        // The cover loads asynchronously, and once the image shows, the spinner is GONE.
        Server.await(() -> row.findViewById(R.id.iv_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.pb_image).getVisibility());

        row.findViewById(R.id.ib_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map URI's query carries the coordinates and a label, with the space encoded as %20.
        assertTrue(map.getDataString().contains("q=40.5,-3.5(Place%20of%20Lamp)"));
        row.findViewById(R.id.ib_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555 123", dial.getDataString());
        row.findViewById(R.id.ib_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the text_item_details string filled with the row's fields, including
        // the date exactly as displayed.
        assertEquals(activity.getString(R.string.text_item_details, "Lamp", "Brass", "10.5",
                text(row, R.id.tv_date), "Place of Lamp", "555 123"), share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Bound again, the cover shows the spinner until its image arrives.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_image).getVisibility());
        View stool = rv.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.ib_delete).performClick();
        stool.findViewById(R.id.ib_delete).performClick();
        // Both delete clicks take effect in the adapter at once: ten rows become eight.
        assertEquals(8, rv.getAdapter().getItemCount());
        // The deleted rows are bound again to other users' plain items further down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Five scrolls of 100 pixels each rebind reused views, and every visible row must have all
        // four owner-only views hidden.
        for (int step = 0; step < 5; step++) {
            rv.scrollBy(0, 100);
            for (int i = 0; i < rv.getChildCount(); i++) {
                for (int id : new int[]{R.id.tv_description, R.id.ib_phone, R.id.ib_delete, R.id.fl_cover}) {
                    assertEquals(View.GONE, rv.getChildAt(i).findViewById(id).getVisibility());
                }
            }
        }
        // The server count drops only after the deletions have been sent, so this polls. The
        // checked exception from count is wrapped because the lambda cannot throw it.
        Server.await(() -> {
            try {
                return ParseQuery.getQuery(Item.class).count() == 8;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void othersSeeNoDeleteAndGivenFieldsOnly() throws Exception {
        Server.saveItem(owner, "Chair", -HOUR, HOUR, 1, 1);
        // With the owner logged out, the viewer is not the owner. No description, phone or image
        // was set, so those views are hidden too.
        ParseUser.logOut();
        View row = firstRow(Robolectric.setupActivity(MainActivity.class));

        assertEquals(View.GONE, row.findViewById(R.id.ib_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_phone).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_description).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fl_cover).getVisibility());
    }
}
