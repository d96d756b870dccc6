/*
 * Shows a string resource as a long toast.
 */
package com.torreren.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int messageId)
    {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }
}
