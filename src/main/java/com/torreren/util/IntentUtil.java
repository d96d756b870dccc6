/*
 * Static helpers that hand work to other apps through intents. They show a location on a map, open
 * the dialer, share an item's details as text and pick an image from the gallery.
 */
package com.torreren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;

import com.torreren.R;
import com.torreren.parse.Item;

public class IntentUtil {

    /**
     * Request code for openGallery; the activity's onActivityResult should compare against it.
     */
    public static final int REQUEST_GALLERY = 1;
    /**
     * Extra read by SMS apps so the shared text also fills the message body.
     */
    private static final String EXTRA_SMS_BODY = "sms_body";

    public static void map(Context context, String name, double latitude, double longitude) {
        // Puts the encoded name in parentheses after the coordinates, where it becomes the marker
        // label.
        // hl=es sets the interface language to Spanish.
        String format = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")&iwloc=A&hl=es";
        Uri uri = Uri.parse(format);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void call(Context context, String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // NEW_TASK lets the dialer start even when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fills the item-details string resource with name, description, price, date range, place and
     * phone, in that order, then offers it to any app that accepts plain text. start and end must
     * be set.
     */
    public static void share(Context context, Item item) {
        Intent i = new Intent();
        double price = item.getPrice();
        String text = String.format(context.getResources().getString(R.string.text_item_details),
                item.getName(),
                item.getDescription(),
                String.valueOf(price),
                DateUtils.formatDateRange(context, item.getStart().getTime(), item.getEnd().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE),
                item.getPlace(),
                item.getPhone());

        i.setType("text/plain");
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(EXTRA_SMS_BODY, text);

        context.startActivity(i);
    }

    /**
     * The picked image comes back to the activity's onActivityResult with REQUEST_GALLERY.
     */
    public static void openGallery(AppCompatActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
