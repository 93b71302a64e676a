/*
 * Builds a TourDetail from the results.community part of a response, filling only the fields whose
 * keys are present. When results or community is missing, it returns an empty TourDetail. The
 * title and subtitle given to the constructor are kept on the handler and used to rewrite image
 * URLs through ApiUrls; they are separate from the detail's own title and subtitle. parseResponse
 * checks the status, then hands the detail to onSuccess or the extracted message to onError.
 */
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

    public CommunityParser(String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    private TourDetail parseCommunity(JsonObject response) {

        TourDetail detail = new TourDetail();

        if (response.has("results")) {

            JsonObject results = response.get("results").getAsJsonObject();
            if (results.has("community")) {

                JsonObject community = results.get("community").getAsJsonObject();

                if (community.has("externalLinks")) {

                    // Every entry becomes a link, even one with neither title nor url, so the list
                    // length matches the externalLinks array.
                    ArrayList<ExternalLink> lins = new ArrayList<>();
                    for (JsonElement el : community.get("externalLinks").getAsJsonArray()) {

                        JsonObject linkJson = el.getAsJsonObject();
                        ExternalLink link = new ExternalLink();

                        if (linkJson.has("title"))
                            link.setTitle(linkJson.get("title").getAsString());

                        if (linkJson.has("url"))
                            link.setUrl(linkJson.get("url").getAsString());

                        lins.add(link);
                    }

                    detail.setExternalLinks(lins);
                }

                // The general info HTML is stored as the detail's title, not as body text.
                if (community.has("generalInfoView")) {
                    JsonObject generalInfo = community.get("generalInfoView").getAsJsonObject();
                    if (generalInfo.has("html"))
                        detail.setTitle( generalInfo.get("html").getAsString() );
                }

                if (community.has("mainView")) {
                    JsonObject mainView = community.get("mainView").getAsJsonObject();

                    if (mainView.has("images")) {
                        // Images are parsed before their URLs are rewritten, because the rewrite
                        // reads them back through detail.getImages().
                        detail.parseImages( mainView.get("images").getAsJsonArray() );
                        ApiUrls.updateAllReviewUrls(detail.getImages(), getTitle(), getSubtitle());
                    }

                    if (mainView.has("rightContent")) {
                        JsonObject rightContent = mainView.get("rightContent").getAsJsonObject();
                        // Text content is set whenever rightContent exists, even if it has neither
                        // html nor title.
                        TextContent cc =  new TextContent();
                        if (rightContent.has("html"))
                            cc.setHtml( rightContent.get("html").getAsString() );
                        if (rightContent.has("title"))
                            cc.setTitle( rightContent.get("title").getAsString() );
                        detail.setTextContent(cc);
                    }
                }

                if (community.has("mapView")) {
                    JsonObject mapView = community.get("mapView").getAsJsonObject();

                    // The banner is attached whenever mapView exists, even if none of the keys
                    // below are present.
                    Banner banner = new Banner();

                    if (mapView.has("emailLink")) {
                        // The map view's email link goes into the detail's subtitle, and its HTML
                        // goes into the caption.
                        detail.setSubtitle( mapView.get("emailLink").getAsString() );
                    }

                    if (mapView.has("html"))
                        detail.setCaption( mapView.get("html").getAsString() );

                    // The map URL is stored as the banner's title.
                    if (mapView.has("googleMapUrl"))
                        banner.setTitle( mapView.get("googleMapUrl").getAsString());

                    if (mapView.has("image") ) {
                        ModelImage pImage = new ModelImage(mapView.get("image").getAsJsonObject());
                        // A single image uses updateReviewUrls rather than the list form used for
                        // the main view.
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
