/*
 * Supplies Google Maps info window contents for markers whose tag is a Community, showing its
 * name, its model tour count and its logo. The logo is fetched with Glide. Until the logo is in
 * bitmapCache, getInfoContents only starts the load and returns null, so the map shows its default
 * contents. When the bitmap arrives, MarkerImageTarget caches it and reopens the marker's info
 * window. That calls getInfoContents again, which now builds the custom view.
 */
package com.obsavik.gotour.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Community;

import java.util.HashMap;
import java.util.Map;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    /**
     * Logos keyed by marker; an entry exists only between a finished load and Glide clearing it.
     */
    private final Map<Marker, Bitmap> bitmapCache = new HashMap<>();
    private final Map<Marker, Target<Bitmap>> targetCache = new HashMap<>();

    public MapInfoWindowAdapter(Context context, LayoutInflater inflater, ViewGroup parent) {
        this.context = context;
        this.inflater = inflater;
        this.parent = parent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map call
        // getInfoContents.
        return null;
    }

    // returns the info window contents once the community logo is cached, otherwise starts loading the logo and returns null
    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        Bitmap imageBitmap = bitmapCache.get(marker);
        // Each marker's tag must be a Community, because the cast and the getBuilderDirectory call
        // depend on it.
        Community community = (Community) marker.getTag();

        if (imageBitmap == null) {  // load community logo into the bitmap cache
            String url = String.format("https://www.media-host.example/%s/images/logo.png", community.getBuilderDirectory());

            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .into(imageTargetFor(marker));
        } else {
            // the info window layout
            view = inflater.inflate(R.layout.info_marker_layout, parent, false);

            ((TextView)view.findViewById(R.id.info_marker_community_name)).setText(community.getCommunityName());
            ((TextView)view.findViewById(R.id.info_marker_models))
                    .setText(community.getModelTours().size() + " model tours");
            ((ImageView)view.findViewById(R.id.info_marker_community_logo)).setImageBitmap(imageBitmap);
        }

        return view;
    }

    private class MarkerImageTarget extends SimpleTarget<Bitmap> {
        Marker marker;

        MarkerImageTarget(Marker marker) {
            // Asks Glide for a bitmap 100 by 50 pixels in size.
            super(100, 50);

            this.marker = marker;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            bitmapCache.put(marker, resource);
            // Info windows are drawn once as a snapshot, so reopening the window is what makes the
            // new logo appear.
            marker.showInfoWindow();
        }

        @Override
        public void onLoadCleared(Drawable drawable) {
            // Dropping the entry makes the next getInfoContents call load the logo again.
            bitmapCache.remove(marker);
        }
    }

    private Target<Bitmap> imageTargetFor(final Marker marker) {
        Target<Bitmap> imageTarget = targetCache.get(marker);
        if (imageTarget == null) {
            imageTarget = new MarkerImageTarget(marker);
        }
        return imageTarget;
    }
}
