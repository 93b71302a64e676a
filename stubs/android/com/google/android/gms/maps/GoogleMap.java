// Stand-in for com.google.android.gms.maps.GoogleMap, because Google Maps is not served here (the
// served play-services-maps needs Google Play services on a device and AndroidX fragments).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain map: no tiles are drawn and camera moves are kept, not drawn. Its surface shows each added
 * marker's icon as a tappable view, placed by a fixed projection of the whole world onto the
 * surface (longitude across, latitude down). A tap on an icon goes to the marker-click listener and,
 * unless that returns true, shows the marker's info window above the icon; a tap elsewhere hides the
 * info window and goes to the map-click listener.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final FrameLayout surface;
    private final Map<Marker, View> markerViews = new LinkedHashMap<>();
    private LatLng cameraTarget;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    private float touchX;
    private float touchY;

    GoogleMap(Context context) {
        surface = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return super.onTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                for (Map.Entry<Marker, View> entry : markerViews.entrySet()) {
                    place(entry.getValue(), entry.getKey().getPosition(), 0);
                }
                if (infoWindow != null) {
                    place(infoWindow, infoWindowMarker.getPosition(), markerViews.get(infoWindowMarker).getHeight());
                }
            }
        };
        surface.setBackgroundColor(Color.rgb(0xdd, 0xe6, 0xee));
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInfoWindow();
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(new LatLng(90 - 180 * touchY / surface.getHeight(),
                            360 * touchX / surface.getWidth() - 180));
                }
            }
        });
    }

    /**
     * Lays the view out centred above the point's spot on the surface, lifted by the given height.
     */
    private void place(View view, LatLng point, int lift) {
        // Equirectangular, unlike the real map's Mercator: on a 360x180 surface, latitude 0 and
        // longitude 0 land at x 180, y 90.
        int x = (int) ((point.longitude + 180) / 360 * surface.getWidth());
        int y = (int) ((90 - point.latitude) / 180 * surface.getHeight()) - lift;
        int width = view.getMeasuredWidth();
        view.layout(x - width / 2, y - view.getMeasuredHeight(), x - width / 2 + width, y);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView icon = new ImageView(surface.getContext());
        if (options.getIcon() != null) {
            icon.setImageBitmap(options.getIcon().getBitmap());
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the info window is shown here; with no listener or a false return, the real
                // map also moves the camera to the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markerViews.put(marker, icon);
        surface.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * Called by Marker.showInfoWindow: shows the adapter's info window, or else its contents (or the
     * marker's title and snippet) in a plain white frame; a marker with none of these gets no window.
     */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                contents = titleAndSnippet(marker);
            }
            detach(contents);
            FrameLayout frame = new FrameLayout(surface.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(12, 12, 12, 12);
            frame.addView(contents);
            window = frame;
        }
        detach(window);
        window.setClickable(true);
        surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private View titleAndSnippet(Marker marker) {
        LinearLayout contents = new LinearLayout(surface.getContext());
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(surface.getContext());
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(surface.getContext());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            contents.addView(snippet);
        }
        return contents;
    }

    private static void detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }
}
