/*
 * Stand-in for Google Play services' place picker (play-services-places is not served). build()
 * gives the Intent that the device's picker answers; its result carries the picked place's name,
 * latitude and longitude as extras, which getPlace() reads back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    /**
     * The context is ignored, and the place is rebuilt from plain name, latitude and longitude
     * extras, with a missing coordinate read as 0. The Play services picker instead returns the
     * place in its own encoded form inside the result.
     */
    public static Place getPlace(Context context, Intent data) {
        final String name = data.getStringExtra(EXTRA_NAME);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This always returns a bare Intent with only the action and never throws. The Play
            // services builder checks that Google Play services is available and can throw the
            // declared exceptions.
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
