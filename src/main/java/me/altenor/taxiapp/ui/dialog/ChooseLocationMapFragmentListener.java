/*
 * Receives each map center the location dialog pins, and supplies the text view that its confirmed
 * address fills.
 */
package me.altenor.taxiapp.ui.dialog;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public interface ChooseLocationMapFragmentListener {
    void setAddressLocation(LatLng center);
    TextView getLocationTextView();
}
