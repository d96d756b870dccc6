/*
 * Shows date and time picker dialogs preset from a given Date and tinted with the primary colour.
 * It also launches the Google place picker for a result.
 */
package com.torreren.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.torreren.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class PickerUtil {

    public static void showDatePicker(DatePickerDialog.OnDateSetListener listener, AppCompatActivity activity, Date date) {
        // The Calendar uses the default time zone, and its month is zero-based (January is 0), so
        // the dialog opens on the given date's day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                listener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(activity.getResources().getColor(R.color.colorPrimary));
        dpd.show(activity.getFragmentManager(), null);
    }

    public static void showTimePicker(TimePickerDialog.OnTimeSetListener listener, AppCompatActivity activity, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The time dialog is preset with hour, minute and second from date, and the true argument
        // selects 24-hour mode.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                listener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                true
        );
        tpd.setAccentColor(activity.getResources().getColor(R.color.colorPrimary));
        tpd.show(activity.getFragmentManager(), null);
    }

    /**
     * The chosen place comes back to onActivityResult with requestCode.
     */
    public static void openPlacePicker(Activity activity, int requestCode) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            activity.startActivityForResult(builder.build(activity), requestCode);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
