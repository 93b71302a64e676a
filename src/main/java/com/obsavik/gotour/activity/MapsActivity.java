/*
 * Shows communities as markers on a Google map. onCreate checks that Play Services is available,
 * shows any error dialog it offers, and sets up the map only when the check succeeds. When the map
 * is ready the camera moves to a fixed position, and markers are drawn from GotourApp.entries; if
 * that list is empty it is requested first. Each marker carries its Community as a tag. Tapping a
 * marker centres on it and puts a ModelFragment for that community under the "fragment_models"
 * tag, and tapping the map removes that fragment.
 */
package com.obsavik.gotour.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.MapInfoWindowAdapter;
import com.obsavik.gotour.fragment.ModelFragment;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.BuilderParser;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.UiUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

public class MapsActivity extends FragmentActivity implements
        ApiCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Created only when onMapReady has to fetch the list. It is dismissed in onSuccess or onError.
     */
    public ProgressDialog progressDialog;
    private GoogleMap googleMap;
    private FrameLayout mapLayout;

    /**
     * newLatLng only pans the camera and keeps the current zoom.
     */
    private CameraUpdate toCameraUpdate(LatLng latLng) {
        return CameraUpdateFactory.newLatLng(latLng);
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so googleMap stays null until then.
        mapFragment.getMapAsync(this);

        ImageView closeBtn = (ImageView) findViewById(R.id.map_activity_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapsActivity.this.finish();
            }
        });
    }

    private void moveCameraToDefault() {
        // A fixed starting position for the camera, applied at once without animation.
        LatLng usaLatLng = new LatLng(40.145956, -101.3972157);
        CameraUpdate locationUpdate = toCameraUpdate(usaLatLng);
        googleMap.moveCamera(locationUpdate);

    }

    /**
     * Draws a white disc with a smaller accent-coloured disc at its centre. For example, if dpToPx
     * turns 5 dp into 10 px, the bitmap is 45 px square with its centre at 22, the white radius is
     * 22 and the inner radius is 17, which leaves a 5 px white ring. The ring grows with screen
     * density.
     */
    private Bitmap createMarkerBitmap() {
        Paint innerDotPaint = new Paint();
        Paint outerDotPaint = new Paint();
        innerDotPaint.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        outerDotPaint.setColor(Color.WHITE);

        int extraSize = (int) UiUtils.dpToPx(5, this);
        int innerDotRadius = 17;
        int bitmapSize = 35 + extraSize;
        int outerDotX = bitmapSize / 2;
        int outerDotY = bitmapSize / 2;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap markerBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, conf);

        Canvas canvas = new Canvas(markerBitmap);

        canvas.drawCircle(outerDotX, outerDotY, bitmapSize / 2, outerDotPaint);
        canvas.drawCircle(outerDotX, outerDotY, innerDotRadius, innerDotPaint);
        return markerBitmap;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        moveCameraToDefault();

        // An empty list means the communities are not loaded yet. The reply is handled in
        // onSuccess.
        if (GotourApp.entries.size() <= 0) {
            DebugLog.logObject("FETCH COMMUNITIES");
            progressDialog = ProgressDialog.show(this, "", "Loading Map data...", true);
            ApiClient.sendRequest(this, "https://api.walkthrough.example/v1.0/main/builders/communities/models", this,
                    new BuilderParser());
        } else {
            addCommunityMarkers();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("fragment_models");
        if (prev != null) {
            try {
                // The fragment is removed only if it is still attached. Any exception from the
                // transaction is logged and not rethrown.
                if (prev.isAdded()) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.anim_up, R.anim.anim_down);
                    ft.remove(prev).commit();
                }
            } catch (Exception ex) {
                DebugLog.logMessage("MapClick", ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The response object is ignored. Markers are built from GotourApp.entries.
        addCommunityMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true below turns off the map's own marker handling, so the camera move and
        // info window are done by hand here.
        CameraUpdate locationUpdate = toCameraUpdate(marker.getPosition());
        googleMap.moveCamera(locationUpdate);
        FragmentTransaction ft = null;
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("fragment_models");
        // Any earlier models fragment is removed in its own transaction, so only one fragment with
        // this tag is added at a time.
        if (prev != null) {
            ft = fm.beginTransaction();
            ft.remove(prev).commit();
        }
        Fragment fragment = new ModelFragment();
        Bundle args = new Bundle();
        // The tag is the Community set in addCommunityMarkers. The cast throws ClassCastException
        // if that object is not Serializable.
        args.putSerializable("community", (Serializable) marker.getTag());
        fragment.setArguments(args);
        fm.beginTransaction()
                .add(R.id.map, fragment, "fragment_models")
                .commit();
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onError(String errorMsg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The error snackbar is shown only when the map layout was found.
        if (mapLayout != null) {
            UiUtils.showSnackbar(mapLayout, errorMsg);
        }
    }

    public void addCommunityMarkers() {
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this, getLayoutInflater(), mapLayout));
        // One bitmap is built per call and shared by every marker.
        Bitmap markerBitmap = createMarkerBitmap();
        for (int i = 0; i < GotourApp.entries.size(); i++) {
            Community community = GotourApp.entries.get(i);
            int modelsCount = community.getModelTours().size();
            // Communities with no model tours get no marker.
            if (modelsCount == 0) continue;

            Double[] coordinates = community.getCoordinates();
            if (coordinates != null) {
                // Index 0 is read as latitude and index 1 as longitude. Communities with null
                // coordinates are skipped.
                LatLng latLng = new LatLng(coordinates[0], coordinates[1]);

                MarkerOptions options = new MarkerOptions()
                        .position(latLng)
                        .title(community.getBuilderName() + " - " + community.getCommunityName())
                        .snippet("There are " + community.getModelTours().size() + " models")
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

                Marker marker = googleMap.addMarker(options);
                marker.setTag(community);
            }
        }
        // Click listeners are set only after the markers exist, so taps before the data loads are
        // not handled.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mapLayout = (FrameLayout) findViewById(R.id.map_layout);

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int availabilityStatus = apiAvailability.isGooglePlayServicesAvailable(this);
        // getErrorDialog returns null on success. Otherwise it shows Play Services' own dialog,
        // which uses request code 100.
        Dialog dialog = apiAvailability.getErrorDialog(this, availabilityStatus, 100);
        if (dialog != null)
            dialog.show();
        if (availabilityStatus == ConnectionResult.SUCCESS) {
            setupMap();
        }
    }
}
