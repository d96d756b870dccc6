/*
 * Stand-in for Google Play services' place picker result (play-services-places is not served):
 * the picked place's name and coordinates.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only a name and coordinates are declared here; the Play services Place also offers getters such
 * as its id and address.
 */
public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
