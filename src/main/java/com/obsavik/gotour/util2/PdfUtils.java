/*
 * Small helpers that pick a video by available bandwidth, pad a fixed version number to three
 * digits, and check whether any installed app can view PDFs.
 */
package com.obsavik.gotour.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obsavik.gotour.model.VideoModel;

import java.util.List;

public class PdfUtils {

    // Returns the first item whose minimum fits the given value, otherwise the last item.
    public static VideoModel findVideoForBandwidth(List<VideoModel> items, int bandwidthKbps) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        // Order decides the result. With minimums of 2000, 800 and 0 kbps and a bandwidth of 1000,
        // the 2000 item is skipped and the 800 item is returned; a bandwidth below every minimum
        // yields the last item.
        for (VideoModel item : items) {
            if (bandwidthKbps >= item.getMinKbps()) {
                return item;
            }
        }

        return items.get(items.size() - 1);
    }

    public static String getPaddedVersion() {
        // The value is fixed, so "23" gets one leading zero and the result is always "023"; a
        // one-digit value would get two zeros.
        String version = String.valueOf(23);

        if (version.length() == 1) {
            version = "00" + version;
        } else if (version.length() == 2) {
            version = "0" + version;
        }

        return version;
    }

    public static boolean hasPdfViewer(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        // MATCH_DEFAULT_ONLY limits the query to activities that accept an implicit ACTION_VIEW
        // intent with this MIME type.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list != null && list.size() != 0;
    }

    public static String getVideoUrlForBandwidth(List<VideoModel> items, int bandwidthKbps) {
        VideoModel videoModel = findVideoForBandwidth(items, bandwidthKbps);

        // Throws NullPointerException when items is null or empty, since findVideoForBandwidth
        // returns null.
        return videoModel.getVideoUrl();
    }
}
