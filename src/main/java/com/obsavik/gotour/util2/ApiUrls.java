/*
 * Builds request URLs for the review, catalog and media hosts, and creates a pooled HTTP client to
 * fetch them. Callers' path pieces go into fixed URL templates with String.format. Only spaces are
 * percent-encoded, either through encodeUrl or an inline replace. updateReviewUrls rewrites image
 * objects in place with full media URLs made by buildTourUrl. findPublicReviewId reads an id from
 * the app-wide GotourApp.entries list.
 */
package com.obsavik.gotour.util2;

import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.NoopHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;

import android.text.TextUtils;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.model.Builder;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.ModelImage;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

public class ApiUrls {
    /**
     * Each call builds a separate client with its own connection pool; nothing here caches or
     * shares the result.
     */
    public static CloseableHttpClient createHttpClient() {
        SSLConnectionSocketFactory sslSocketFactory;

        try {
            // SSLContext.getDefault fails only if the platform has no default TLS implementation;
            // that checked exception is rethrown unchecked.
            sslSocketFactory = new SSLConnectionSocketFactory(SSLContext.getDefault(), NoopHostnameVerifier.INSTANCE);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // The registry maps each URL scheme to the socket factory the pool uses to open
        // connections for that scheme.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainConnectionSocketFactory()).register("https", sslSocketFactory).build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry);
        // Caps the pool at 100 open connections across all routes; the per-route limit keeps the
        // library default.
        connectionManager.setMaxTotal(100);

        CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setConnectionManager(connectionManager).build();

        return httpClient;
    }

    /**
     * Only spaces are escaped, so "a b.pdf" becomes "a%20b.pdf". Other reserved characters pass
     * through, and null or empty input is returned as is.
     */
    public static String encodeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.replace(" ", "%20");
        }

        return url;
    }

    /**
     * With modelId "m1", skip 40, a null sortField and sortDir 1, the result is
     * .../reviews/m1/surveys?limit=20&skip=40&sortfield=date&sortdir=1.
     */
    public static String buildSurveyUrl(String modelId, int skip, String sortField, int sortDir) {
        String surveyFormatUrl = "https://reviews.service.example/v1.0/reviews/%s/surveys";
        String surveyUrlString = String.format(surveyFormatUrl, modelId);
        StringBuilder surveyUrlStringBuilder = new StringBuilder(surveyUrlString);
        surveyUrlStringBuilder.append("?limit=20");

        // A skip of 0 leaves the parameter out entirely instead of sending skip=0.
        if (skip != 0) {
            surveyUrlStringBuilder.append("&skip=" + skip);
        }

        surveyUrlStringBuilder.append("&sortfield=");

        // A null or empty sortField falls back to sorting by date.
        if (TextUtils.isEmpty(sortField)) {
            surveyUrlStringBuilder.append("date");
        } else {
            surveyUrlStringBuilder.append(sortField);
        }

        surveyUrlStringBuilder.append("&sortdir=" + sortDir);

        return surveyUrlStringBuilder.toString();
    }

    /**
     * Directory values are inserted unencoded, so they must already be URL-safe.
     */
    public static String buildModelImageUrl(String builderDirectory, String modelDirectory) {
        String formatUrlString = "https://www.media.example/%s/%s/images/model_fb.png.optimized-lg.jpg";
        return String.format(formatUrlString, builderDirectory, modelDirectory);
    }

    public static String buildSceneOptionsUrl(String builderDirectory, String modelDirectory, int sceneId) {
        String formatUrlString = "https://catalog.service.example/v1.0/tours/builders/%s/models/%s/scenes/%d/options";
        return String.format(formatUrlString, builderDirectory, modelDirectory, sceneId);
    }

    public static String buildTourUrl(String builderDirectory, String modelDirectory, String file) {
        String formatUrlString = "https://www.media.example/%s/%s/%s";
        return String.format(formatUrlString, builderDirectory, modelDirectory, file);
    }

    /**
     * Fills the image's display URLs in place from its relative paths: the large optimized path
     * becomes the thumb URL, the medium one the mid URL, and the original the small URL. Each
     * target is set only when its source is non-null, so a missing path leaves the earlier value
     * untouched.
     */
    public static void updateReviewUrls(ModelImage reviewImage, String builderDirectory, String modelDirectory) {
        if (reviewImage == null) {
            return;
        }

        if (reviewImage.getOptimizedLarge() != null) {
            // Only the file path has its spaces escaped; the two directories go into buildTourUrl
            // as given.
            String path = reviewImage.getOptimizedLarge().replace(" ", "%20");
            reviewImage.setThumb(buildTourUrl(builderDirectory, modelDirectory, path));
        }

        if (reviewImage.getOptimizedMedium() != null) {
            String path = reviewImage.getOptimizedMedium().replace(" ", "%20");
            reviewImage.setMid(buildTourUrl(builderDirectory, modelDirectory, path));
        }

        if (reviewImage.getOriginal() != null) {
            String path = reviewImage.getOriginal().replace(" ", "%20");
            reviewImage.setSmall(buildTourUrl(builderDirectory, modelDirectory, path));
        }
    }

    /**
     * Null elements in the list are tolerated, because updateReviewUrls returns early on null.
     */
    public static void updateAllReviewUrls(ArrayList<ModelImage> images, String builderDirectory, String modelDirectory) {
        if (images == null) {
            return;
        }

        for (ModelImage image : images) {
            updateReviewUrls(image, builderDirectory, modelDirectory);
        }
    }

    public static String buildWebUrl(String path) {
        String scheme = "https://";
        String host = "www.media.example";
        String filePath = encodeUrl(path);
        String url = scheme + host + "/" + filePath;

        return url;
    }

    public static String buildMainModelUrl(String builderDirectory, String publicReviewId) {
        String scheme = "https://";
        String host = "catalog.service.example";
        String version = "v1.0";
        // Encoding runs after formatting, so spaces in either directory argument are escaped too.
        String filePath = encodeUrl(String.format(
                "tours/builders/%s/models/%s/main", builderDirectory, publicReviewId
        ));
        String url = scheme + host + "/" + version + "/" + filePath;
        // The finished URL goes to the debug log on every call.
        DebugLog.logObject(url);

        return url;
    }

    /**
     * Compares modelId with each community's builder directory, not with a model field. Returns
     * the public review id of the first tour of the first match that has a non-empty tour list,
     * and null when the list is empty or nothing matches.
     */
    public static String findPublicReviewId(String modelId) {
        List<Community> builders = GotourApp.entries;

        if (builders.isEmpty()) {
            return null;
        }

        for (Community builder : builders) {
            if (modelId.equals(builder.getBuilderDirectory()) && !builder.getModelTours().isEmpty()) {
                // The loop body returns at once, so only the first tour is read; each element is
                // cast to Builder.
                for (Object modelTour : builder.getModelTours()) {
                    return ((Builder) modelTour).getPublicReviewId();
                }
            }
        }

        return null;
    }
}
