/*
 * A selectable tour option parsed from a Gson JsonObject: id, description, internal name,
 * thumbnail and tile captions, a tile image, a carousel image list, an optional advertisement and
 * an optional rating summary. The constructor fills only what the JSON holds. tourId, sceneName,
 * optionGroupId and optionGroupName are not read from JSON; they are set afterwards through
 * setters, as Tour does when it builds options from a group, and the wish-list flag is also set
 * from outside. As a TourItem it returns false from isAdvert, and any attached advert is reached
 * through getAdvert.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SceneOption implements TourItem,Serializable {
    /**
     * Initialised empty so getImages never returns null, even when the JSON has no carouselImages.
     */
    private ArrayList<ModelImage> images = new ArrayList<>();

    private String description;
    private int id;
    private String internalName;
    private ThumbCaptions thumbCaptions;

    private TileCaptions tileCaptions;
    private ModelImage tileImage;
    private boolean wishListed;

    /**
     * These four fields place the option in its tour, scene and option group; they keep their
     * defaults, 0 or null, until a caller sets them.
     */
    private int tourId;
    private String sceneName;
    private String optionGroupName;
    private int optionGroupId;
    private Advertisement advert;

    //ratings
    private RatingSummary ratings;

    /**
     * jsonObject must be non-null. Every key is optional, but a present key must hold the expected
     * type; for example, thumbCaptions must be an object.
     */
    public SceneOption(JsonObject jsonObject) {
        if (jsonObject.has("id")) {
            setId(jsonObject.get("id").getAsInt());
        }
        if (jsonObject.has("description")) {
            setDescription(jsonObject.get("description").getAsString());
        }
        if (jsonObject.has("internalName")) {
            setInternalName(jsonObject.get("internalName").getAsString());
        }
        if (jsonObject.has("thumbCaptions")) {
            readThumbCaptions(jsonObject.get("thumbCaptions").getAsJsonObject());
        }
        if (jsonObject.has("tileCaptions")) {
            readTileCaptions(jsonObject.get("tileCaptions").getAsJsonObject());
        }
        if (jsonObject.has("tileImage")) {
            setTileImage(new ModelImage(jsonObject.get("tileImage").getAsJsonObject()));
        }
        // one image per carousel entry, the largest size available
        if (jsonObject.has("carouselImages")) {
            Iterator<JsonElement> iterator = jsonObject.get("carouselImages").getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                JsonObject carouselImageJsonObject = iterator.next().getAsJsonObject();
                // Entries with none of the three sizes are skipped. Three carousel entries where
                // one has no size therefore give two images, so the list can be shorter than the
                // JSON array.
                if (carouselImageJsonObject.has("large")) {
                    images.add(new ModelImage(carouselImageJsonObject.get("large").getAsJsonObject()));
                } else if (carouselImageJsonObject.has("mid")) {
                    images.add(new ModelImage(carouselImageJsonObject.get("mid").getAsJsonObject()));
                } else if (carouselImageJsonObject.has("thumb")) {
                    images.add(new ModelImage(carouselImageJsonObject.get("thumb").getAsJsonObject()));
                }
            }
        }
        //Advertisement
        if (jsonObject.has("advert")) {
            // The nested advert is parsed by Advertisement; Tour later passes its image through
            // ApiUrls.updateReviewUrls.
            setAdvert(new Advertisement(jsonObject.get("advert").getAsJsonObject()));
        }
        if (jsonObject.has("ratings")) {
            // RatingSummary requires an averages key inside ratings, so a ratings object without
            // one throws here.
            setRatings(new RatingSummary(jsonObject.get("ratings").getAsJsonObject()));
        }
    }

    public ArrayList<ModelImage> getImages() {
        return images;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRatings(RatingSummary ratings) {
        this.ratings = ratings;
    }

    public void setAdvert(Advertisement advert) {
        this.advert = advert;
    }

    public void setTileImage(ModelImage tileImage) {
        this.tileImage = tileImage;
    }

    /**
     * Replaces any earlier tileCaptions with a fresh object, and a missing line stays null. The
     * method is called from the constructor but is public, so callers can also re-read captions.
     */
    public void readTileCaptions(JsonObject jsonObject) {
        tileCaptions = new TileCaptions();
        if (jsonObject.has("line1")) {
            tileCaptions.setLine1(jsonObject.get("line1").getAsString());
        }
        if (jsonObject.has("line2")) {
            tileCaptions.setLine2(jsonObject.get("line2").getAsString());
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    //not stored in data
    public void setWishListed(boolean value) {
        this.wishListed = value;
    }

    public String getDescription() {
        return description;
    }

    public void setOptionGroupId(int optionGroupId) {
        this.optionGroupId = optionGroupId;
    }

    /**
     * Same pattern as readTileCaptions with a third line; calling it again discards the previous
     * captions.
     */
    public void readThumbCaptions(JsonObject jsonObject) {
        thumbCaptions = new ThumbCaptions();
        if (jsonObject.has("line1")) {
            thumbCaptions.setLine1(jsonObject.get("line1").getAsString());
        }
        if (jsonObject.has("line2")) {
            thumbCaptions.setLine2(jsonObject.get("line2").getAsString());
        }
        if (jsonObject.has("line3")) {
            thumbCaptions.setLine3(jsonObject.get("line3").getAsString());
        }
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public int getId() {
        return id;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public void setOptionGroupName(String optionGroupName) {
        this.optionGroupName = optionGroupName;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public TileCaptions getTileCaptions() {
        return tileCaptions;
    }

    public ModelImage getTileImage() {
        return tileImage;
    }

    @Override
    public boolean isAdvert() {
        // False whether or not advert is set.
        return false;
    }

    public ThumbCaptions getThumbCaptions() {
        return thumbCaptions;
    }

    public String getOptionGroupName() {
        return optionGroupName;
    }

    /**
     * Covers images, captions, names and group data; tourId, advert and ratings are left out.
     */
    @Override
    public String toString() {
        return "SceneOption{" +
                "images=" + images +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", internalName='" + internalName + '\'' +
                ", thumbCaptions=" + thumbCaptions +
                ", tileCaptions=" + tileCaptions +
                ", tileImage=" + tileImage +
                ", isWishListed=" + wishListed +
                ", sceneName='" + sceneName + '\'' +
                ", optionGroupName='" + optionGroupName + '\'' +
                ", optionGroupId=" + optionGroupId +
                '}';
    }

    public int getOptionGroupId() {
        return optionGroupId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public boolean isWishListed() {
        return wishListed;
    }

    public int getTourId() {
        return tourId;
    }

    public Advertisement getAdvert() {
        return advert;
    }

    public RatingSummary getRatings() {
        return ratings;
    }
}
