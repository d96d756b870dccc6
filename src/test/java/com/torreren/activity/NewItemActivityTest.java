/*
 * Drives NewItemActivity's form against the live server. Text fields are set directly, dates and
 * times arrive through the picker callbacks, the place through a PlacePicker result handed back by
 * hand, and the cover through the Gallery content provider. Each test starts with no items and a
 * freshly signed-up current user, so the one saved item can be fetched with getFirst. The tests
 * cover the saved fields, the order of validation messages, removing a picked cover, and recovery
 * after a failed save.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torreren.R;
import com.torreren.Server;
import com.torreren.parse.Item;
import com.torreren.util.DateUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewItemActivityTest {

    /** The device's gallery: the picked image's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before each pick. Every query returns one row holding this path, whatever URI,
         * projection or selection is asked for.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing here.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ParseUser user;
    private NewItemActivity activity;
    private Menu menu;

    @Before
    public void setUp() throws Exception {
        Server.reachable(true);
        Server.deleteAllItems();
        user = Server.signUp("secret");
        activity = Robolectric.setupActivity(NewItemActivity.class);
        // Read once after setup; done() and the enabled checks use this same menu object.
        menu = Server.menu(activity);
    }

    @After
    public void tearDown() throws Exception {
        Server.reachable(true);
        // Logs out the user that setUp's sign-up made current.
        ParseUser.logOut();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void done() {
        activity.onOptionsItemSelected(menu.findItem(R.id.mi_done));
        // Idles the looper once, so a validation snack bar is showing; the save itself is waited
        // for by the caller.
        Server.await(() -> true);
    }

    private void pickPlace() {
        activity.findViewById(R.id.et_place).performClick();
        // Clicking the place field must start the PlacePicker action for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        // The result carries name, latitude and longitude extras; the saved item must later show
        // these same values.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("name", "Plaza Mayor").putExtra("latitude", 40.4155).putExtra("longitude", -3.7074));
    }

    private void pickCover() throws Exception {
        // A 40 by 30 red PNG in a temporary file; only its height of 30 is checked after the
        // upload.
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        // Registers Gallery under the "gallery" authority, so the picked URI below resolves to it.
        // The activity can then read the file path from the DATA column.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity.findViewById(R.id.iv_pick).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // A successful pick shows the close icon that removes the cover.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
    }

    private <T> T shownDialog(Class<T> type) {
        // Idles once so the dialog fragment opened by the click is committed, then takes the most
        // recently added fragment. The cast fails if another kind of fragment is on top.
        Server.await(() -> true);
        List<android.app.Fragment> shown = activity.getFragmentManager().getFragments();
        return type.cast(shown.get(shown.size() - 1));
    }

    @Test
    public void savesTheItemWithEveryFieldAndItsCover() throws Exception {
        // The start date defaults to today.
        assertEquals(DateUtil.formatDate(new Date()), text(R.id.et_start_date));
        type(R.id.et_name, "Red Bicycle");
        type(R.id.et_description, "21 gears");
        type(R.id.et_price, "120.5");
        // The currency spinner is set to position 1 next, which the saved item must show as EUR.
        type(R.id.et_phone, "555 123");
        ((Spinner) activity.findViewById(R.id.sp_currency)).setSelection(1);
        activity.findViewById(R.id.et_end_date).performClick();
        // Months are zero-based, so MARCH appears as 03 in the field.
        activity.onDateSet(shownDialog(DatePickerDialog.class), 2031, Calendar.MARCH, 4);
        activity.findViewById(R.id.et_end_time).performClick();
        activity.onTimeSet(shownDialog(TimePickerDialog.class), 18, 30, 0);
        // The start keeps its defaults, captured here to compare with the saved start to the
        // minute.
        String start = text(R.id.et_start_date) + " " + text(R.id.et_start_time);
        assertEquals("04/03/2031 18:30", text(R.id.et_end_date) + " " + text(R.id.et_end_time));
        pickPlace();
        pickCover();

        done();
        Server.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // setUp deleted all items, so the first one is the one just saved. include("user") fetches
        // the owner along with it.
        Item item = ParseQuery.getQuery(Item.class).include("user").getFirst();
        assertEquals("Red Bicycle", item.getName());
        // The lower-case copy was derived from the typed name.
        assertEquals("red bicycle", item.getString("nameLowerCase"));
        assertEquals("21 gears", item.getDescription());
        assertEquals(120.5, item.getPrice(), 0);
        assertEquals("555 123", item.getPhone());
        assertEquals("EUR", item.getCurrency());
        assertEquals("Plaza Mayor", item.getPlace());
        // The picked coordinates land in the GeoPoint, compared to within 1e-9.
        assertEquals(40.4155, item.getLocation().getLatitude(), 1e-9);
        assertEquals(-3.7074, item.getLocation().getLongitude(), 1e-9);
        assertEquals(start, DateUtil.formatDate(item.getStart()) + " " + DateUtil.formatTime(item.getStart()));
        assertEquals("04/03/2031 18:30", DateUtil.formatDate(item.getEnd()) + " " + DateUtil.formatTime(item.getEnd()));
        assertEquals(user.getObjectId(), item.getUser().getObjectId());
        byte[] cover = item.getImage().getData();
        // Decoding the uploaded bytes back to a 30-pixel-high bitmap shows the image survived the
        // round trip.
        assertEquals(30, android.graphics.BitmapFactory.decodeByteArray(cover, 0, cover.length).getHeight());

        // MainActivity's new-item entry must start NewItemActivity for a result; handing back OK
        // brings up the success snack bar.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onOptionsItemSelected(Server.menu(main).findItem(R.id.mi_new_item));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewItemActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        Server.await(() -> main.getString(R.string.snack_bar_item_add_success).equals(Server.snackBarText(main)));
    }

    @Test
    public void startFieldsTakeTheStartPicks() {
        activity.findViewById(R.id.et_start_date).performClick();
        // Start picks must change only the start fields; the end date stays at tomorrow.
        activity.onDateSet(shownDialog(DatePickerDialog.class), 2030, Calendar.JANUARY, 2);
        activity.findViewById(R.id.et_start_time).performClick();
        activity.onTimeSet(shownDialog(TimePickerDialog.class), 7, 5, 0);

        assertEquals("02/01/2030 07:05", text(R.id.et_start_date) + " " + text(R.id.et_start_time));
        assertEquals(DateUtil.formatDate(DateUtil.initEndDate()), text(R.id.et_end_date));
    }

    @Test
    public void doneAsksForNameThenPriceThenPlace() {
        // With every field empty, the name is asked for first; each later done reports the next
        // empty field.
        done();
        assertEquals(activity.getString(R.string.snack_bar_name_required), Server.snackBarText(activity));
        type(R.id.et_name, "Lamp");
        done();
        assertEquals(activity.getString(R.string.snack_bar_price_required), Server.snackBarText(activity));
        type(R.id.et_price, "3");
        done();
        assertEquals(activity.getString(R.string.snack_bar_place_required), Server.snackBarText(activity));
        // A failed validation leaves done enabled and the activity open.
        assertTrue(menu.findItem(R.id.mi_done).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCloseIconRemovesTheCoverAndAFailedSaveEnablesDoneAgain() throws Exception {
        type(R.id.et_name, "Lamp");
        // A lone dot is not a number, so it fails as a missing price even with name and place set.
        type(R.id.et_price, ".");
        pickPlace();
        done();
        assertEquals(activity.getString(R.string.snack_bar_price_required), Server.snackBarText(activity));
        type(R.id.et_price, "3");
        // The first cover comes through the Gallery provider.
        pickCover();
        // A file URI has no provider, so no cursor: the URI is shown as is.
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(Gallery.path))));
        assertTrue(((ImageView) activity.findViewById(R.id.iv_cover)).getDrawable() != null);
        // Close clears the drawable and makes the icon INVISIBLE.
        activity.findViewById(R.id.iv_close).performClick();
        assertNull(((ImageView) activity.findViewById(R.id.iv_cover)).getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_close).getVisibility());

        // Saving without a cover, against the unreachable port.
        Server.reachable(false);
        done();
        // Done is disabled at once while the save runs; it is enabled again only after the failure
        // comes back.
        assertFalse(menu.findItem(R.id.mi_done).isEnabled());
        Server.await(() -> menu.findItem(R.id.mi_done).isEnabled());
        // After the failure, the item shows the add label again, next to the connection-error
        // snack bar.
        assertEquals(activity.getString(R.string.mi_add), menu.findItem(R.id.mi_done).getTitle().toString());
        assertEquals(activity.getString(R.string.snack_bar_connection_error), Server.snackBarText(activity));

        Server.reachable(true);
        done();
        Server.await(() -> activity.isFinishing());
        // The saved item has no image because the cover was removed before saving.
        assertFalse(ParseQuery.getQuery(Item.class).getFirst().hasImage());
    }
}
