package me.altenor.taxiapp.ui.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.altenor.taxiapp.R;

/**
 * Full-screen map dialog that reports the camera center to the listener and shows its
 * reverse-geocoded address; setListener must be called before the map or confirm button is used,
 * unless the fragment that shows it is the listener.
 */
public class ChooseLocationMapDialog extends DialogFragment implements OnMapReadyCallback {

    private TextView locationDisplay;
    private Geocoder geocoder;
    private List<Address> addressList;
    private ChooseLocationMapFragmentListener listener;
    private LatLng center;
    /**
     * Starting camera target before any location fix arrives.
     */
    private LatLng mDefaultLocation = new LatLng(42.2911, 18.8403);
    /**
     * Set by the first pin update, so later location fixes no longer move the displayed address.
     */
    private boolean gotLocation = false;
    /**
     * The center whose address is being looked up; an answer for an earlier one is dropped.
     */
    private LatLng pinned;
    private MapView mapView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the null checks below, so a missing dialog or window fails here first.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.white);
            // Title removal must be requested before the window content is added, hence inside
            // onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCancelable(false);
        }
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_choose_location_map, container, false);
        locationDisplay = root.findViewById(R.id.chooseLocationEditTextDisplay);
        TextView confirmLocation = root.findViewById(R.id.confirmLocationButton);
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        addressList = new ArrayList<>();

        // Recreated by the system without its listener, the dialog reports to the screen that
        // shows it.
        if (listener == null && getParentFragment() instanceof ChooseLocationMapFragmentListener)
            listener = (ChooseLocationMapFragmentListener) getParentFragment();

        // Copies whatever address text is shown, which is empty if the last lookup found
        // nothing.
        confirmLocation.setOnClickListener(view -> {
            listener.getLocationTextView().setText(locationDisplay.getText().toString());
            dismiss();
        });
        return root;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Zoom 14 on the default location; no pin is set until the camera settles or a fix
        // arrives.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, 14));

        // With the permission missing it is only requested here; the blue dot stays off for this
        // map even if granted later.
        if(!permissionsGranted()){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }else{
            googleMap.setMyLocationEnabled(true);
        }

        // Each time panning stops, the new center becomes the chosen location.
        googleMap.setOnCameraIdleListener(() -> {
            center = googleMap.getCameraPosition().target;
            setLocationPin();

        });

        // Only the first location fix updates the pin; later ones just track the center
        googleMap.setOnMyLocationChangeListener(location -> {
            center = new LatLng(location.getLatitude(), location.getLongitude());
            if(!gotLocation) setLocationPin();
        });
    }

    /**
     * Reports the center and shows its first address line once the lookup answers.
     */
    private void setLocationPin() {
        gotLocation = true;
        listener.setAddressLocation(center);
        LatLng target = pinned = center;

        // The lookup may go to the network, so it runs off the main thread and its answer is
        // posted back to the view.
        new Thread(() -> {
            List<Address> found = new ArrayList<>();
            try {
                // Blocking lookup, limited to one result.
                found = geocoder.getFromLocation(
                        target.latitude, target.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<Address> result = found;
            locationDisplay.post(() -> {
                if (target != pinned) return;
                addressList = result;
                // An empty result or a failed lookup clears the text, so no earlier address goes
                // with this center.
                locationDisplay.setText(addressList.size() > 0 ? addressList.get(0).getAddressLine(0) : "");
            });
        }).start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.chooseLocationMapView);
        // The MapView needs the lifecycle calls forwarded by hand; onResume here starts it at
        // once, and onDestroyView stops and releases it.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

    }

    @Override
    public void onDestroyView() {
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing again here because window size set during onCreateView can be overridden when
        // the dialog is shown.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

    }

    public void setListener(ChooseLocationMapFragmentListener listener){
        this.listener = listener;
    }

    private Boolean permissionsGranted(){
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
