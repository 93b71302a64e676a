/*
 * Builds an advertisement tour item from a Gson JsonObject. The constructor reads the id,
 * advertiser name and analytics flag, an optional image, and maps the displayType string to a
 * numeric media type. Only when that type is video does it build a list of VideoModel entries from
 * the video encodings. For any other type that list stays null. isAdvert returns true for every
 * instance.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Advertisement implements TourItem, Serializable {

  private String name;
  private int mediaType;
  private int advertisementId;
  private String advertiserName;
  private ModelImage image;
  private List<VideoModel> modelVideos;
  private boolean trackAnalytics;
  private boolean showBanner;

  public Advertisement(JsonObject jobj) {
    // The id, advertiserName and trackAnalytics keys must be present: Gson's get returns null for
    // a missing key, so the chained getAs call would throw a NullPointerException.
    setAdvertisementId(jobj.get("id").getAsInt());
    setAdvertiserName(jobj.get("advertiserName").getAsString());
    setTrackAnalytics(jobj.get("trackAnalytics").getAsBoolean());

    if (jobj.has("images")) {
      ModelImage modelImage = new ModelImage(jobj.get("images").getAsJsonObject());
      setImage(modelImage);
    }

    // media types: 1 = audio, 2 = video, 3 = image
    String displayType = jobj.get("displayType").getAsString();
    // The match is exact and case-sensitive, so "Video", "image" or any unknown value all fall
    // through to 3.
    if (displayType.equals("video")) {
      setMediaType(2);
    } else if (displayType.equals("audio")) {
      setMediaType(1);
    } else {
      setMediaType(3);
    }

    // A video advert always gets a non-null list, which is empty when the video key is absent.
    // Audio and image adverts leave modelVideos null, so callers must check getMediaType before
    // using it.
    if (getMediaType() == 2) {
      List<VideoModel> modelVideos = new ArrayList<>();
      if (jobj.has("video")) {
        // The video value must be an object holding an encodings array. Each element becomes one
        // VideoModel, in array order.
        for (JsonElement e : jobj.get("video").getAsJsonObject().get("encodings").getAsJsonArray()) {
          VideoModel video = new VideoModel(e.getAsJsonObject());
          modelVideos.add(video);
        }
      }
      setModelVideos(modelVideos);
    }
  }

  public String getAdvertiserName() {
    return advertiserName;
  }

  public void setMediaType(int mediaType) {
    this.mediaType = mediaType;
  }

  public void setImage(ModelImage image) {
    this.image = image;
  }

  public void setAdvertiserName(String name) {
    this.advertiserName = name;
  }

  public void setModelVideos(List<VideoModel> modelVideos) {
    this.modelVideos = modelVideos;
  }

  public void setTrackAnalytics(boolean trackAnalytics) {
    this.trackAnalytics = trackAnalytics;
  }

  public int getMediaType() {
    return mediaType;
  }

  public void setAdvertisementId(int advertisementId) {
    this.advertisementId = advertisementId;
  }

  /**
   * The constructor never fills name, so getName returns null until this is called.
   */
  public void setName(String name) {
    this.name = name;
  }

  public ModelImage getImage() {
    return image;
  }

  public boolean isTrackAnalytics() {
    return trackAnalytics;
  }

  public List<VideoModel> getModelVideos() {
    return modelVideos;
  }

  public String getName() {
    return name;
  }

  /**
   * Always true, as this item is an advertisement.
   */
  @Override
  public boolean isAdvert() {
    return true;
  }

  @Override public String toString() {
    return "Advertisement{"
        + "advertisementName='"
        + advertiserName
        + '\''
        + ", mediaType="
        + mediaType
        + ", id="
        + advertisementId
        + ", image="
        + image
        + ", trackAnalytics="
        + trackAnalytics
        + ", modelVideos="
        + modelVideos
        + ", showBanner="
        + showBanner
        + '}';
  }
}
