/*
 * Shows one snackbar at a time and keeps the last one in a static field, so hide can dismiss it
 * later.
 */
package com.torreren.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.torreren.R;

public class SnackBarUtil {

    private static Snackbar sb;

    public static void show(View view, int messageId, View.OnClickListener listener) {
        // With a listener, the snackbar stays until dismissed and offers a try-again action;
        // without one, it shows for the long duration and has no action.
        if (listener != null) {
            sb = Snackbar.make(view, messageId, Snackbar.LENGTH_INDEFINITE);
            sb.setAction(R.string.snack_bar_action_try_again, listener);
            sb.setActionTextColor(view.getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            sb = Snackbar.make(view, messageId, Snackbar.LENGTH_LONG);
        }
        sb.getView().setBackgroundColor(view.getContext().getResources().getColor(R.color.black));
        sb.show();
    }

    /**
     * Dismisses only the snackbar shown last; it does nothing before the first show.
     */
    public static void hide() {
        if (sb != null) {
            sb.dismiss();
        }
    }
}
