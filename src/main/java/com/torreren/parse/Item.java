/*
 * Item wraps the Parse class "Item" as a typed object: getters read its fields by key constants,
 * and static methods query or save items in the background. Each query asks for up to ten items
 * and includes the linked user. Each finished query is passed to its callback as exactly one call:
 * a non-empty list means success, an empty list means no results, CONNECTION_FAILED means a
 * connection error, and any other exception means an unknown error. saveItem fills a new item
 * through the private constructor, stamps it with the current user and saves it with the same
 * error mapping.
 */
package com.torreren.parse;

import android.text.TextUtils;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

@ParseClassName("Item")
public class Item extends ParseObject {

    private static final String KEY_NAME = "name";
    /**
     * Holds a lower-cased, trimmed copy of the name, so findItems can match a lower-cased query
     * without regard to case.
     */
    private static final String KEY_NAME_LOWER_CASE = "nameLowerCase";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_CREATED_AT = "createdAt";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_USER = "user";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PLACE = "place";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    /**
     * Page size for every query; callers page with skip in steps of this size, e.g. skip 20
     * returns items 21 to 30.
     */
    private static final int QUERY_LIMIT = 10;

    /**
     * Public no-argument constructor for creating instances of the registered subclass.
     */
    public Item() {
        super();
    }

    public boolean hasImage() {
        return has(KEY_IMAGE);
    }

    public ParseFile getImage() {
        return getParseFile(KEY_IMAGE);
    }

    /**
     * The cast depends on User being registered for "_User"; the queries include the user, so its
     * fields are loaded with the item.
     */
    public User getUser() {
        return (User) getParseUser(KEY_USER);
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }

    public double getPrice() {
        return getDouble(KEY_PRICE);
    }

    public String getPhone() {
        return getString(KEY_PHONE);
    }

    public String getPlace() {
        return getString(KEY_PLACE);
    }

    public Date getStart() {
        return getDate(KEY_START);
    }

    public Date getEnd() {
        return getDate(KEY_END);
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint(KEY_LOCATION);
    }

    public String getCurrency() {
        return getString(KEY_CURRENCY);
    }

    /**
     * The constructor leaves out an empty description or phone, so these report whether one was
     * given.
     */
    public boolean hasDescription() {
        return has(KEY_DESCRIPTION);
    }

    public boolean hasPhone() {
        return has(KEY_PHONE);
    }

    /**
     * Returns active items, meaning start is at or before now and end is at or after now, newest
     * first, one page per call. The result can be filtered by name substring and by distance.
     */
    public static void findItems(String query,
                                 double latitude,
                                 double longitude,
                                 int radiusInKm,
                                 int skip,
                                 final FindItemsCallback callback) {
        final ParseQuery<Item> parseQuery = ParseQuery.getQuery(Item.class);
        parseQuery.whereGreaterThanOrEqualTo(KEY_END, new Date());
        parseQuery.whereLessThanOrEqualTo(KEY_START, new Date());
        parseQuery.orderByDescending(KEY_CREATED_AT);
        parseQuery.setLimit(QUERY_LIMIT);
        parseQuery.include(KEY_USER);
        parseQuery.setSkip(skip);
        // A null query means no name filter; the query is lower-cased to match the lower-cased
        // name field.
        if (query != null) {
            parseQuery.whereContains(KEY_NAME_LOWER_CASE, query.toLowerCase());
        }
        // The distance filter applies only when both coordinates are non-zero; e.g. latitude 40.4
        // with longitude 0 skips it, and radiusInKm is then ignored.
        if (latitude != 0 && longitude != 0) {
            parseQuery.whereWithinKilometers(KEY_LOCATION, new ParseGeoPoint(latitude, longitude), radiusInKm);
        }
        parseQuery.findInBackground(new FindCallback<Item>() {
            @Override
            public void done(List<Item> list, ParseException e) {
                if (e == null) {
                    // An empty list goes to onFindItemsNoResults, so onFindItemsSuccess always
                    // gets at least one item.
                    if (list.size() == 0) {
                        callback.onFindItemsNoResults();
                    } else {
                        callback.onFindItemsSuccess(list);
                    }
                } else {
                    // Only a connection failure is reported separately; every other error code is
                    // treated as unknown.
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        callback.onFindItemsConnectionError();
                    } else {
                        callback.onFindItemsUnknownError();
                    }
                }
            }
        });
    }

    /**
     * Lists all items owned by the current user, newest first and paged by skip, with no start or
     * end date filter.
     */
    public static void findItemsByUser(int skip, final FindItemsCallback callback) {
        ParseQuery<Item> parseQuery = ParseQuery.getQuery(Item.class);
        parseQuery.whereEqualTo(KEY_USER, User.getCurrentUser());
        parseQuery.orderByDescending(KEY_CREATED_AT);
        parseQuery.setLimit(QUERY_LIMIT);
        parseQuery.include(KEY_USER);
        parseQuery.setSkip(skip);
        parseQuery.findInBackground(new FindCallback<Item>() {
            @Override
            public void done(List<Item> list, ParseException e) {
                if (e == null) {
                    if (list.size() == 0) {
                        callback.onFindItemsNoResults();
                    } else {
                        callback.onFindItemsSuccess(list);
                    }
                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        callback.onFindItemsConnectionError();
                    } else {
                        callback.onFindItemsUnknownError();
                    }
                }
            }
        });
    }

    /**
     * Returns up to ten of the current user's items created strictly after date. There is no
     * ordering and no skip, so an item created exactly at date is left out. Results go to the
     * separate Top callback.
     */
    public static void findItemsByUserTop(Date date, final FindItemsTopCallback callback) {
        ParseQuery<Item> parseQuery = ParseQuery.getQuery(Item.class);
        parseQuery.whereEqualTo(KEY_USER, User.getCurrentUser());
        parseQuery.whereGreaterThan(KEY_CREATED_AT, date);
        parseQuery.setLimit(QUERY_LIMIT);
        parseQuery.include(KEY_USER);
        parseQuery.findInBackground(new FindCallback<Item>() {
            @Override
            public void done(List<Item> list, ParseException e) {
                if (e == null) {
                    if (list.size() == 0) {
                        callback.onFindItemsTopNoResults();
                    } else {
                        callback.onFindItemsTopSuccess(list);
                    }
                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        callback.onFindItemsTopConnectionError();
                    } else {
                        callback.onFindItemsTopUnknownError();
                    }
                }
            }
        });
    }

    /**
     * Only saveItem builds items. name must be non-null because it is lower-cased here.
     */
    private Item(String name,
                 String description,
                 double price,
                 String phone,
                 String place,
                 double latitude,
                 double longitude,
                 Date start,
                 Date end,
                 String currency,
                 byte[] image) {
        super();
        put(KEY_NAME, name);
        // Trimming here means a name of "  Bike " is stored for search as "bike".
        put(KEY_NAME_LOWER_CASE, name.toLowerCase().trim());
        // Null or empty description and phone are not stored at all, rather than stored as blanks.
        if (!TextUtils.isEmpty(description)) {
            put(KEY_DESCRIPTION, description);
        }
        put(KEY_PRICE, price);
        if (!TextUtils.isEmpty(phone)) {
            put(KEY_PHONE, phone);
        }
        put(KEY_PLACE, place);
        // The two coordinates are stored as a single geo point, which is the field that findItems
        // filters by distance.
        put(KEY_LOCATION, new ParseGeoPoint(latitude, longitude));
        put(KEY_START, start);
        put(KEY_END, end);
        put(KEY_CURRENCY, currency);
        // The owner is whoever is logged in when the item is built, and findItemsByUser matches on
        // this field.
        put(KEY_USER, User.getCurrentUser());
        // Without image bytes the field is not set, so hasImage returns false.
        if (image != null) {
            put(KEY_IMAGE, new ParseFile("torreren_item_image.jpg", image));
        }
    }

    /**
     * Builds the item and saves it in the background, then reports success, a connection error or
     * an unknown error through the callback.
     */
    public static void saveItem(String name, String description, double price, String phone, String place,
                                double latitude, double longitude, Date start, Date end, String currency, byte[] image,
                                final SaveItemCallback callback) {
        Item item = new Item(name, description, price, phone, place, latitude, longitude, start, end, currency, image);
        item.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSaveItemSuccess();
                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        callback.onSaveItemConnectionError();
                    } else {
                        callback.onSaveItemUnknownError();
                    }
                }
            }
        });
    }

    /**
     * Receives the result of findItems or findItemsByUser; each query calls exactly one of these
     * methods.
     */
    public interface FindItemsCallback {
        void onFindItemsSuccess(List<Item> itemList);

        void onFindItemsNoResults();

        void onFindItemsUnknownError();

        void onFindItemsConnectionError();
    }

    /**
     * The same four outcomes as FindItemsCallback, kept separate for findItemsByUserTop.
     */
    public interface FindItemsTopCallback {
        void onFindItemsTopSuccess(List<Item> itemList);

        void onFindItemsTopNoResults();

        void onFindItemsTopUnknownError();

        void onFindItemsTopConnectionError();
    }

    /**
     * Receives the outcome of saveItem; there is no separate case for validation errors.
     */
    public interface SaveItemCallback {
        void onSaveItemSuccess();

        void onSaveItemUnknownError();

        void onSaveItemConnectionError();
    }
}
