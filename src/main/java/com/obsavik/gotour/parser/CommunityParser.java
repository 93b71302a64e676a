package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Banner;
import com.obsavik.gotour.model.ExternalLink;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.TextContent;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.util2.ApiUrls;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class CommunityParser extends ApiResponseHandler {

    /**
     * The title and subtitle are passed to ApiUrls as the ids for rewriting image review URLs.
     */
    public CommunityParser(String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    private TourDetail parseCommunity(JsonObject response) {

        // An empty TourDetail, not null, is returned when results or community is missing.
        TourDetail detail = new TourDetail();

        if (response.has("results")) {

            JsonObject obj2 = response.get("results").getAsJsonObject();
            if (obj2.has("community")) {

                JsonObject obj = obj2.get("community").getAsJsonObject();

                if (obj.has("externalLinks")) {

                    ArrayList<ExternalLink> lins = new ArrayList<>();
                    for (JsonElement el : obj.get("externalLinks").getAsJsonArray()) {

                        JsonObject lobj = el.getAsJsonObject();
                        ExternalLink link = new ExternalLink();

                        if (lobj.has("title"))
                            link.setTitle(lobj.get("title").getAsString());

                        if (lobj.has("url"))
                            link.setUrl(lobj.get("url").getAsString());

                        lins.add(link);
                    }

                    detail.setExternalLinks(lins);
                }

                if (obj.has("generalInfoView")) {
                    JsonObject gen2 = obj.get("generalInfoView").getAsJsonObject();
                    if (gen2.has("html"))
                        detail.setTitle( gen2.get("html").getAsString() );
                }

                if (obj.has("mainView")) {
                    JsonObject gen2 = obj.get("mainView").getAsJsonObject();

                    if (gen2.has("images")) {
                        detail.parseImages( gen2.get("images").getAsJsonArray() );
                        ApiUrls.updateAllReviewUrls(detail.getImages(), getTitle(), getSubtitle());
                    }

                    if (gen2.has("rightContent")) {
                        // This reuses obj2, which held results; it is not read again after this
                        // point.
                        obj2 = gen2.get("rightContent").getAsJsonObject();
                        TextContent cc =  new TextContent();
                        if (obj2.has("html"))
                            cc.setHtml( obj2.get("html").getAsString() );
                        if (obj2.has("title"))
                            cc.setTitle( obj2.get("title").getAsString() );
                        detail.setTextContent(cc);
                    }
                }

                if (obj.has("mapView")) {
                    JsonObject gen2 = obj.get("mapView").getAsJsonObject();

                    Banner banner = new Banner();

                    if (gen2.has("emailLink")) {
                        // The map email link goes into the detail's subtitle and the map HTML into
                        // its caption.
                        detail.setSubtitle( gen2.get("emailLink").getAsString() );
                    }

                    if (gen2.has("html"))
                        detail.setCaption( gen2.get("html").getAsString() );

                    if (gen2.has("googleMapUrl"))
                        banner.setTitle( gen2.get("googleMapUrl").getAsString());

                    if (gen2.has("image") ) {
                        ModelImage pImage = new ModelImage(gen2.get("image").getAsJsonObject());
                        ApiUrls.updateReviewUrls(pImage, getTitle(), getSubtitle());
                        banner.setImage( pImage );
                    }

                    detail.setBanner(banner);
                }
            }
        }

        return detail;
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            TourDetail communityDetail = parseCommunity(response);
            callback.onSuccess(communityDetail);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
