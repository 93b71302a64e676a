/*
 * Turns site links into ContentItem values and sorts page addresses into PageType values. parseUrl
 * first checks that the link contains the site's base address. It then tries four patterns, for
 * video, option, scene and tour links, stops at the first that matches and copies the captured
 * path parts into the item's fields. classifyPage ranks pages in a similar order using substring
 * checks alone.
 */
package com.obsavik.gotour.util;

import android.text.TextUtils;

import com.obsavik.gotour.model.ContentItem;
import com.obsavik.gotour.util2.TourModes.TourMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParser {

    public enum PageType {
        INVALID,
        TOUR,
        ON_SITE,
        ON_SITE_SCENE,
        ON_SITE_OPTION,
        ON_SITE_VIDEO
    };

    public static ContentItem parseUrl(String urlString) {
        ContentItem ci = null;
        String regex;
        Pattern p;
        Matcher m;

        // The do-while(false) block lets each case break straight out to the single return once an
        // item is built or the link is rejected.
        do {

            if (!UrlParser.isSiteUrl(urlString)) {
                break;
            }

            // Video links: two path words, the mode, then a path after "video" that ends in an
            // extension and a trailing slash.
            regex = "^http|https://www\\.site-host\\.example/(\\w+)/(\\w+)/(onsite|direct)/video((/\\w+)+(-\\w+)*)(\\.\\w+)/$";
            p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            m = p.matcher(urlString);
            m.find();
            if (m.matches()) {
                ci = new ContentItem();
                ci.setContentType(ContentItem.ContentType.VIDEO);
                // The whole matched link is stored as the image url, and groups 1 and 2 become the
                // title and subtitle.
                ci.setImageUrl(m.group(0));
                ci.setTitle(m.group(1));
                ci.setSubtitle(m.group(2));
                // "onsite" gives ONSITE and "direct" gives CLASSIC.
                ci.setTourMode(m.group(3).equals("onsite") ?
                        TourMode.ONSITE : TourMode.CLASSIC);
                // The thumbnail is the path after "video" plus the last group, the extension, so a
                // path "/clips/intro" with ".mp4" gives "/clips/intro.mp4".
                String thumb = m.group(4) + m.group(m.groupCount());
                ci.setThumbnailUrl(thumb);
                break;
            }

            // Option links end in a numeric scene id and a numeric option id after the mode.
            regex = "^http|https://www\\.site-host\\.example/(\\w+)/(\\w+)/(onsite|direct)/scene/(\\d+)/option/(\\d+)/$";
            p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            m = p.matcher(urlString);
            m.find();
            if (m.matches()) {
                ci = new ContentItem();
                ci.setContentType(ContentItem.ContentType.OPTION);
                ci.setImageUrl(m.group(0));
                ci.setTitle(m.group(1));
                ci.setSubtitle(m.group(2));
                ci.setTourMode(m.group(3).equals("onsite") ?
                        TourMode.ONSITE : TourMode.CLASSIC);
                ci.setVideoUrl(m.group(4)); //holds the id of the scene
                ci.setLinkUrl(m.group(5));  //holds the id of the option
                break;
            }

            // Scene links end in one numeric scene id, which goes in the video url field.
            regex = "^http|https://www\\.site-host\\.example/(\\w+)/(\\w+)/(onsite|direct)/scene/(\\d+)/$";
            p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            m = p.matcher(urlString);
            m.find();
            if (m.matches()) {
                ci = new ContentItem();
                ci.setContentType(ContentItem.ContentType.SCENE);
                ci.setImageUrl(m.group(0));
                ci.setTitle(m.group(1));
                ci.setSubtitle(m.group(2));
                ci.setTourMode(m.group(3).equals("onsite") ?
                        TourMode.ONSITE : TourMode.CLASSIC);
                ci.setVideoUrl(m.group(4));
                break;
            }

            // Tour links stop right after the mode, so only the title, subtitle and mode are set.
            regex = "^http|https://www\\.site-host\\.example/(\\w+)/(\\w+)/(onsite|direct)/$";
            p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            m = p.matcher(urlString);
            m.find();
            if (m.matches()) {
                ci = new ContentItem();
                ci.setContentType(ContentItem.ContentType.TOUR);
                ci.setImageUrl(m.group(0));
                ci.setTitle(m.group(1));
                ci.setSubtitle(m.group(2));
                ci.setTourMode(m.group(3).equals("onsite") ?
                        TourMode.ONSITE : TourMode.CLASSIC);
                break;
            }

        } while(false);

        // Null when the link is not a site link or no pattern matched.
        return ci;
    }

    public static boolean isSiteUrl(String url) {
        // Null or empty input is not a site link; any other string passes if it contains the base
        // address anywhere.
        return TextUtils.isEmpty(url) ? false : url.contains("https://www.site-host.example/");
    }

    /**
     * Checks go from the most specific path to the least, so an option page, which also contains
     * "/onsite/" and "/scene/", is classified before the scene and onsite cases. Anything without
     * these markers or the base address is INVALID, and a null argument throws.
     */
    public static final PageType classifyPage(String curPageUrl) {

        // Classify the page by url type...
        PageType retVal = PageType.INVALID;
        // For Onsite video
        if(curPageUrl.contains("/onsite/video/")) {

            retVal = PageType.ON_SITE_VIDEO;

        }
        // For OnSite option
        else if(curPageUrl.contains("/onsite/") && curPageUrl.contains("/scene/") && curPageUrl.contains("/option/")){

            retVal = PageType.ON_SITE_OPTION;

        }
        // For OnSite scene
        else if(curPageUrl.contains("/onsite/") && curPageUrl.contains("/scene/")){

            retVal = PageType.ON_SITE_SCENE;

        }
        // For OnSite featured image
        else if(curPageUrl.contains("/onsite/")){

            retVal = PageType.ON_SITE;

        }
        // For Tour featured image
        else if(curPageUrl.contains("https://www.site-host.example/")) {

            retVal = PageType.TOUR;

        }
        return retVal;
    }


}
