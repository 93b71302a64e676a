package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.VideoModel;
import com.obsavik.gotour.network.ApiCallback;
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;

import java.util.ArrayList;
import java.util.List;

public class FeatureParser extends ApiResponseHandler {

    /**
     * Scene ids are set only for a non-null scenes value; when it is absent or JSON null, the
     * feature keeps its default.
     */
    private void parseScenes(o json, Highlight feature) {

        if (json.a("scenes")) {

            l list = json.b("scenes");
            i mlist = list.n();

            if (!mlist.l()) {
                List<Integer> scenes = new ArrayList<>( );
                for (l el : mlist) {
                    o bjx = el.m();
                    list = bjx.b("id");
                    int sid = list.g();
                    scenes.add(sid);
                }
                feature.setSceneIds(scenes);
            }
        }
    }

    /**
     * Video and encodings are required once the type selects video; a null encodings value leaves
     * the video list unset.
     */
    private void parseVideo(o json, Highlight feature) {

        l list2 = json.b("video");
        o obj4 = list2.m();
        list2 = obj4.b("encodings");
        i mlist = list2.n();

        if (!mlist.l()) {
            List<VideoModel> enc = new ArrayList<>( );
            for (l el : mlist) {
                o bjx = el.m();
                VideoModel vm = new VideoModel(bjx);
                enc.add(vm);
            }
            feature.setModelVideos(enc);
        }
    }

    /**
     * Only each encoding's relUrl is kept, as a plain string.
     */
    private void parseAudio(o json, Highlight feature) {

        l list2 = json.b("audio");
        o obj4 = list2.m();
        list2 = obj4.b("encodings");
        i mlist = list2.n();

        if (!mlist.l()) {
            List<String> enc = new ArrayList<>( );
            for (l el : mlist) {
                o bjx = el.m();
                String ur = bjx.b("relUrl").c();
                enc.add(ur);
            }
            feature.setAudioList(enc);
        }
    }

    @Override
    public void parseResponse(o response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            o results = extractResults(response);

            l list1 = results.b("builderHighlights");
            o fobj = list1.m();
            list1 = fobj.b("features");
            i flist = list1.n();
            List<Highlight> features = new ArrayList<>( );
            for (l jelm : flist) {

                o bobj = jelm.m();
                Highlight feature = new Highlight();
                feature.setDisplayName( bobj.b("displayName").c() );

                if (bobj.a("image") ) {
                    ModelImage pImage = new ModelImage(bobj.b("image").m());
                    feature.setImage(pImage);
                }

                // locationType and type are required for every feature.
                feature.setLocationType( bobj.b("locationType").c() );
                String typ = bobj.b("type").c();
                // 1 = audio, 2 = video
                feature.setMediaType(typ.equalsIgnoreCase("audio") ? 1 : 2);

                if (feature.getMediaType() == 2)
                    parseVideo(bobj, feature);
                else if (feature.getMediaType() == 1)
                    parseAudio(bobj, feature);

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
