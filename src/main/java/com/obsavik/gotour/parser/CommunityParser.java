package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Banner;
import com.obsavik.gotour.model.ExternalLink;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.TextContent;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.util2.ApiUrls;
import com.google.a.l;
import com.google.a.o;

import java.util.ArrayList;

public class CommunityParser extends ApiResponseHandler {

    /**
     * The title and subtitle are passed to ApiUrls as the ids for rewriting image review URLs.
     */
    public CommunityParser(String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    private TourDetail parseCommunity(o response) {

        // An empty TourDetail, not null, is returned when results or community is missing.
        TourDetail detail = new TourDetail();

        if (response.a("results")) {

            o obj2 = response.b("results").m();
            if (obj2.a("community")) {

                o obj = obj2.b("community").m();

                if (obj.a("externalLinks")) {

                    ArrayList<ExternalLink> lins = new ArrayList<>();
                    for (l el : obj.b("externalLinks").n()) {

                        o lobj = el.m();
                        ExternalLink link = new ExternalLink();

                        if (lobj.a("title"))
                            link.setTitle(lobj.b("title").c());

                        if (lobj.a("url"))
                            link.setUrl(lobj.b("url").c());

                        lins.add(link);
                    }

                    detail.setExternalLinks(lins);
                }

                if (obj.a("generalInfoView")) {
                    o gen2 = obj.b("generalInfoView").m();
                    if (gen2.a("html"))
                        detail.setTitle( gen2.b("html").c() );
                }

                if (obj.a("mainView")) {
                    o gen2 = obj.b("mainView").m();

                    if (gen2.a("images")) {
                        detail.parseImages( gen2.b("images").n() );
                        ApiUrls.updateAllReviewUrls(detail.getImages(), getTitle(), getSubtitle());
                    }

                    if (gen2.a("rightContent")) {
                        // This reuses obj2, which held results; it is not read again after this
                        // point.
                        obj2 = gen2.b("rightContent").m();
                        TextContent cc =  new TextContent();
                        if (obj2.a("html"))
                            cc.setHtml( obj2.b("html").c() );
                        if (obj2.a("title"))
                            cc.setTitle( obj2.b("title").c() );
                        detail.setTextContent(cc);
                    }
                }

                if (obj.a("mapView")) {
                    o gen2 = obj.b("mapView").m();

                    Banner banner = new Banner();

                    if (gen2.a("emailLink")) {
                        // The map email link goes into the detail's subtitle and the map HTML into
                        // its caption.
                        detail.setSubtitle( gen2.b("emailLink").c() );
                    }

                    if (gen2.a("html"))
                        detail.setCaption( gen2.b("html").c() );

                    if (gen2.a("googleMapUrl"))
                        banner.setTitle( gen2.b("googleMapUrl").c());

                    if (gen2.a("image") ) {
                        ModelImage pImage = new ModelImage(gen2.b("image").m());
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
    public void parseResponse(o response, ApiCallback callback) {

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
