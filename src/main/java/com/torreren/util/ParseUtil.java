/*
 * Registers the User and Item subclasses before initializing Parse, so queries and casts return
 * these types.
 */
package com.torreren.util;

import android.content.Context;

import com.torreren.parse.Item;
import com.torreren.parse.User;
import com.parse.Parse;
import com.parse.ParseObject;

public class ParseUtil {

    public static void init(Context context) {
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Item.class);
        Parse.initialize(context);
    }
}
