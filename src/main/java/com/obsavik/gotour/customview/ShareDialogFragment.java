/*
 * Builds a dialog that lists installed share targets in a 3-column grid and sends plain text to
 * the one the user taps. newInstance puts the text in the arguments, and onCreateDialog reads it
 * back. onCreateDialog keeps only the entries of a fixed label-to-package map whose icon the
 * package manager can load, and shows a no-apps text when none remain. A tap dismisses the dialog,
 * reports the item to the host activity and starts an ACTION_SEND intent limited to that package.
 */
package com.obsavik.gotour.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SharableAppAdapter;
import com.obsavik.gotour.model.NavItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareDialogFragment extends DialogFragment
        implements SharableAppAdapter.OnSharableAppListener {

    private RecyclerView appsRecycler;
    private SharableAppAdapter shareAdapter;
    /**
     * Keys are the labels shown under each icon; values are the package names used both to load
     * the icon and to target the share intent.
     */
    private HashMap<String, String> packageNames = new HashMap<String, String>() {
        {
            put("Twitter", "com.twitter.android");
            put("Email", "com.google.android.gm");
            put("Facebook", "com.facebook.katana");
            put("LinkedIn", "com.linkedin.android");
            put("Instagram", "com.instagram.android");
        }
    };
    private String shareContent;

    public static ShareDialogFragment newInstance(String shareContent, String key) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        // The text travels in the arguments bundle so onCreateDialog can read it back after the
        // fragment is created.
        bundle.putString("_share_content", shareContent);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Only apps that are installed (have an icon) are listed; the map itself keeps every entry
    private List<NavItem> buildShareItems() {
        List<NavItem> items = new ArrayList<>();

        // A HashMap has no fixed order, so the grid order need not match the put order. Iterating
        // a copy lets iterator.remove drop entries without touching packageNames.
        Iterator<Map.Entry<String, String>> iterator = new ArrayList<>(packageNames.entrySet()).iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            NavItem item = new NavItem();
            item.setTitle(entry.getKey().toString());
            // The package name is carried in the subtitle; onAppSelected reads it back to target
            // the share.
            item.setSubtitle(entry.getValue().toString());

            Drawable icon = loadAppIcon(entry.getValue().toString());
            if (icon != null) {
                item.setIcon(icon);
                items.add(item);
                // Removed from the copy only, so building the list again on the same fragment
                // lists every installed app again.
                iterator.remove();
            }
        }

        return items;
    }

    private Drawable loadAppIcon(String packageName) {
        Context context = getActivity();
        Drawable icon = null;

        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }

    private void shareToPackage(String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.setPackage(packageName);
        startActivity(shareIntent);
    }

    @Override
    public void onAppSelected(NavItem item) {
        dismiss();

        // The cast requires the host activity to implement OnSharableAppListener; the result is
        // only checked for null.
        SharableAppAdapter.OnSharableAppListener listener =
                (SharableAppAdapter.OnSharableAppListener) getActivity();

        if (listener != null) {
            listener.onAppSelected(item);
        }

        // The subtitle holds the package name stored by buildShareItems.
        shareToPackage(item.getSubtitle());
    }

    @Override
    public Dialog onCreateDialog(Bundle args) {
        shareContent = getArguments().getString("_share_content");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_share_content, null, false);
        builder.setView(dialogView);

        appsRecycler = (RecyclerView) dialogView.findViewById(R.id.sharable_apps_rv);
        appsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        List<NavItem> shareItems = buildShareItems();

        // With no installed app the grid is hidden and the no-app text is shown, though an adapter
        // over the empty list is still attached.
        if(shareItems.isEmpty()) {
            appsRecycler.setVisibility(View.GONE);
            dialogView.findViewById(R.id.no_app_tv).setVisibility(View.VISIBLE);
        }

        shareAdapter = new SharableAppAdapter(shareItems, this);
        appsRecycler.setAdapter(shareAdapter);
        appsRecycler.addItemDecoration(new GridSpacingDecoration(3, 5, false));

        return builder.create();
    }

}
