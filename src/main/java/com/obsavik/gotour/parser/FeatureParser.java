/*
 * Reads results.builderHighlights.features into a list of Highlight objects. On status 1 the list
 * goes to onSuccess, and otherwise the extracted message goes to onError. Each feature gets a
 * display name, a location type, an optional image and scene ids. It also gets either video
 * encodings or audio URLs, chosen by its type string, which the private helpers write onto the
 * Highlight passed to them.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.VideoModel;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FeatureParser extends ApiResponseHandler {

    /**
     * Leaves the scene ids unset when scenes is missing or JSON null; otherwise keeps each scene's
     * id in array order.
     */
    private void parseScenes(JsonObject json, Highlight feature) {

        if (json.has("scenes")) {

            JsonElement scenesJson = json.get("scenes");

            if (!scenesJson.isJsonNull()) {
                List<Integer> scenes = new ArrayList<>( );
                for (JsonElement el : scenesJson.getAsJsonArray()) {
                    int sid = el.getAsJsonObject().get("id").getAsInt();
                    scenes.add(sid);
                }
                feature.setSceneIds(scenes);
            }
        }
    }

    /**
     * Expects a video object. JSON-null encodings leave the videos unset, while an array gives one
     * VideoModel per entry.
     */
    private void parseVideo(JsonObject json, Highlight feature) {

        JsonElement encodings = json.get("video").getAsJsonObject().get("encodings");

        if (!encodings.isJsonNull()) {
            List<VideoModel> enc = new ArrayList<>( );
            for (JsonElement el : encodings.getAsJsonArray()) {
                JsonObject bjx = el.getAsJsonObject();
                VideoModel vm = new VideoModel(bjx);
                enc.add(vm);
            }
            feature.setModelVideos(enc);
        }
    }

    /**
     * Same shape as parseVideo, but keeps only each encoding's relUrl string.
     */
    private void parseAudio(JsonObject json, Highlight feature) {

        JsonElement encodings = json.get("audio").getAsJsonObject().get("encodings");

        if (!encodings.isJsonNull()) {
            List<String> enc = new ArrayList<>( );
            for (JsonElement el : encodings.getAsJsonArray()) {
                String ur = el.getAsJsonObject().get("relUrl").getAsString();
                enc.add(ur);
            }
            feature.setAudioList(enc);
        }
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            JsonObject results = extractResults(response);

            JsonObject highlights = results.get("builderHighlights").getAsJsonObject();
            JsonArray featureArray = highlights.get("features").getAsJsonArray();
            List<Highlight> features = new ArrayList<>( );
            for (JsonElement jelm : featureArray) {

                JsonObject bobj = jelm.getAsJsonObject();
                Highlight feature = new Highlight();
                feature.setDisplayName( bobj.get("displayName").getAsString() );

                // The image is used as parsed; no ApiUrls rewrite is applied here.
                if (bobj.has("image") ) {
                    ModelImage pImage = new ModelImage(bobj.get("image").getAsJsonObject());
                    feature.setImage(pImage);
                }

                feature.setLocationType( bobj.get("locationType").getAsString() );
                String typ = bobj.get("type").getAsString();
                // 1 = audio, 2 = video
                feature.setMediaType(typ.equalsIgnoreCase("audio") ? 1 : 2);

                // Only the type audio, in any letter case, gives 1. Every other value, for example
                // video or image, gives 2 and so goes to parseVideo.
                if (feature.getMediaType() == 2)
                    parseVideo(bobj, feature);
                else if (feature.getMediaType() == 1)
                    parseAudio(bobj, feature);

                // Scenes are read for both media types.
                parseScenes(bobj, feature);
                features.add(feature);
            }

            callback.onSuccess(features);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }

    }
}
