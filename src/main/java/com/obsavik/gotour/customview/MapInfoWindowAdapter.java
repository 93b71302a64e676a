package com.obsavik.gotour.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.g_2;
import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Community;

import java.util.HashMap;
import java.util.Map;

public class MapInfoWindowAdapter implements com.google.android.gms.maps.c_2.a_2 {
    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    private final Map<com.google.android.gms.maps.model.c_2, Bitmap> bitmapCache = new HashMap<>();
    private final Map<com.google.android.gms.maps.model.c_2, com.a.a.h.b.j<Bitmap>> targetCache = new HashMap<>();

    public MapInfoWindowAdapter(Context context, LayoutInflater inflater, ViewGroup parent) {
        this.context = context;
        this.inflater = inflater;
        this.parent = parent;
    }

    @Override
    public View a(com.google.android.gms.maps.model.c_2 marker) {
        return null;
    }

    // returns the info window contents once the community logo is cached, otherwise starts loading the logo and returns null
    @Override
    public View b(com.google.android.gms.maps.model.c_2 marker) {
        View view = null;
        Bitmap imageBitmap = bitmapCache.get(marker);
        // Marker tag is expected to be a Community; any other tag throws here.
        Community community = (Community) marker.c();

        if (imageBitmap == null) {  // load community logo into the bitmap cache
            String url = String.format("https://www.media-host.example/%s/images/logo.png", community.getSlug());

            // Loaded asynchronously; the target stores the bitmap and asks the marker to redraw
            // its info window, which calls this method again with the cached logo.
            g_2.b(context)
                    .a(url)
                    .j()
                    .c()
                    .a(imageTargetFor(marker));
        } else {
            // the info window layout
            view = inflater.inflate(R.layout.info_marker_layout, parent, false);

            ((TextView)view.findViewById(R.id.info_marker_community_name)).setText(community.getName());
            ((TextView)view.findViewById(R.id.info_marker_models))
                    .setText(community.getModels().size() + " model tours");
            ((ImageView)view.findViewById(R.id.info_marker_community_logo)).setImageBitmap(imageBitmap);
        }

        return view;
    }

    /**
     * Fixed 100x50 target that fills the bitmap cache for one marker.
     */
    private class MarkerImageTarget extends com.a.a.h.b.g<Bitmap> {
        com.google.android.gms.maps.model.c_2 marker;

        MarkerImageTarget(com.google.android.gms.maps.model.c_2 marker) {
            super(100, 50);

            this.marker = marker;
        }

        @Override
        public void a(Bitmap resource, com.a.a.h.a.c_2<? super Bitmap> glideAnimation) {
            bitmapCache.put(marker, resource);
            // Re-shows the info window so the cached bitmap is now used.
            marker.b();
        }

        @Override
        public void a(Drawable drawable) {
            // Clearing drops the bitmap so the next open reloads it.
            bitmapCache.remove(marker);
        }
    }

    private com.a.a.h.b.j<Bitmap> imageTargetFor(final com.google.android.gms.maps.model.c_2 marker) {
        com.a.a.h.b.j<Bitmap> imageTarget = targetCache.get(marker);
        // targetCache is only read, never filled, so every cache miss creates a new target.
        if (imageTarget == null) {
            imageTarget = new MarkerImageTarget(marker);
        }
        return imageTarget;
    }
}
