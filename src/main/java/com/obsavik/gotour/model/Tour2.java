/*
 * Parses a whole tour from its JSON object in one constructor pass. It builds app feature flags
 * into a map keyed by feature name, plus an optional crosslink, feedback, model info, main title,
 * scene list and video renditions. Each section is optional and its field stays null when absent.
 * Scene images are passed to ApiUrls.updateReviewUrls together with the builder and model
 * directories, which also go to ModelInfo. Videos come from the full-frame encodings, each paired
 * through findRelUrl with the relUrl of the plain encoding at the same quality level.
 */
package com.obsavik.gotour.model;

import com.obsavik.gotour.util2.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tour2 implements Serializable {
  protected ModelInfo modelInfo;
  protected Map<String, AppFeature> appFeatures;
  protected CrossLink crossLink;
  protected Feedback feedback;
  protected String mainTitle;
  protected List<Scene> scenes;
  protected List<VideoModel> videos;

  public Tour2(JsonObject jobj, String builderDirectory, String modelDirectory) {
    if (jobj.has("appFeatures")) {
      JsonObject featuresObj = jobj.get("appFeatures").getAsJsonObject();
      Map<String, AppFeature> appFeatures = new HashMap<>();
      for (Map.Entry<String, JsonElement> entry : featuresObj.entrySet()) {
        // Every feature value must be an object with an enabled key, while label is optional. A
        // HashMap keeps no order, so features cannot be read back in JSON order.
        JsonObject featureObj = entry.getValue().getAsJsonObject();
        AppFeature appFeature = new AppFeature();
        appFeature.setEnabled(featureObj.get("enabled").getAsBoolean());
        if (featureObj.has("label")) {
          appFeature.setLabel(featureObj.get("label").getAsString());
        }

        appFeatures.put(entry.getKey(), appFeature);
      }
      setAppFeatures(appFeatures);
    }

    if (jobj.has("crosslink")) {
      setCrossLink(new CrossLink(jobj.get("crosslink").getAsJsonObject()));
    }
    if (jobj.has("feedback")) {
      setFeedback(new Feedback(jobj.get("feedback").getAsJsonObject()));
    }
    if (jobj.has("modelInfo")) {
      setModelInfo(new ModelInfo(jobj.get("modelInfo").getAsJsonObject(),
          builderDirectory,
          modelDirectory));
    }

    // getAsJsonObject returns null when titles is absent, hence the null check before reading
    // main.
    JsonObject titles = jobj.getAsJsonObject("titles");
    if (titles != null) {
      if (titles.get("main") != null) {
        setMainTitle(titles.get("main").getAsString());
      }
    }
    if (jobj.has("scenesMain")) {
      JsonObject scenesMain = jobj.get("scenesMain").getAsJsonObject();
      if (scenesMain.has("scenes")) {
        JsonArray scenes = scenesMain.get("scenes").getAsJsonArray();
        List<Scene> modelScenes = new ArrayList<>();
        for (JsonElement e : scenes) {
          Scene scene = new Scene(e.getAsJsonObject());
          // Each scene's image goes through updateReviewUrls with both directories before the
          // scene is added to the list.
          ApiUrls.updateReviewUrls(scene.getImage(), builderDirectory, modelDirectory);
          modelScenes.add(scene);
        }
        setScenes(modelScenes);
      }
    }

    if (jobj.has("video")) {
      JsonObject jObjVideo = jobj.get("video").getAsJsonObject();
      if (jObjVideo.has("sources")) {
        JsonObject jObjVideoObject = jObjVideo.get("sources").getAsJsonObject();
        // When httpPath or rtmpPath is absent, every video receives the empty string set here, and
        // isCloudFront defaults to false.
        String rtmpPath = "";
        String httpPath = "";
        if (jObjVideoObject.has("httpPath")) {
          httpPath = jObjVideoObject.get("httpPath").getAsString();
        }
        if (jObjVideoObject.has("rtmpPath")) {
          rtmpPath = jObjVideoObject.get("rtmpPath").getAsString();
        }
        boolean isCloudFront = false;
        if (jObjVideoObject.has("isCloudFront")) {
          isCloudFront = jObjVideoObject.get("isCloudFront").getAsBoolean();
        }
        List<VideoModel> videos = new ArrayList<>();
        // Only encodings is checked here, yet fillVideos calls isJsonNull on fullFrameEncodings,
        // so that key must also be present. A JSON null value there is allowed and yields no
        // videos.
        if (jObjVideoObject.has("encodings")) {

          fillVideos(jObjVideoObject.get("fullFrameEncodings"),
              jObjVideoObject.get("encodings"),
              httpPath,
              isCloudFront,
              rtmpPath,
              videos);
        }
        // Whenever sources exists, videos becomes a list, which may be empty. Without video or
        // sources the field stays null.
        setVideos(videos);
      }
    }
  }

  /**
   * Returns the relUrl of the first encoding whose qualityLevelName matches, ignoring case. For
   * example, a full-frame "HD" matches an encoding named "hd". The result is null when nothing
   * matches or encodings is JSON null.
   */
  private String findRelUrl(JsonElement encodings, String qualityLevelName) {
    if (!encodings.isJsonNull()) {
      for (JsonElement e : encodings.getAsJsonArray()) {
        JsonObject jobj = e.getAsJsonObject();
        if (qualityLevelName.equalsIgnoreCase(jobj.get("qualityLevelName").getAsString())) {
          return jobj.get("relUrl").getAsString();
        }
      }
    }
    return null;
  }

  private void setCrossLink(CrossLink crossLink) {
    this.crossLink = crossLink;
  }

  private void setFeedback(Feedback feedback) {
    this.feedback = feedback;
  }

  private void setModelInfo(ModelInfo modelInfo) {
    this.modelInfo = modelInfo;
  }

  private void fillVideos(JsonElement fullFrameEncodings,
      JsonElement encodings,
      String httpPath,
      boolean isCloudFront,
      String rtmpPath,
      List<VideoModel> videos) {
    //Pulls video url path from object
    if (!fullFrameEncodings.isJsonNull()) {
      // Each full-frame encoding yields one VideoModel carrying the shared paths and cloud flag.
      // Its plain url can be null when no encoding has the same quality level.
      for (JsonElement e : fullFrameEncodings.getAsJsonArray()) {
        VideoModel video = new VideoModel(e.getAsJsonObject());
        video.setHttpPath(httpPath);
        video.setCloudFront(isCloudFront);
        video.setRtmpPath(rtmpPath);
        video.setPlanVideoUrl(findRelUrl(encodings, video.getQualityLevelName()));
        videos.add(video);
      }
    }
  }

  public List<Scene> getScenes() {
    return scenes;
  }

  public void setMainTitle(String mainTitle) {
    this.mainTitle = mainTitle;
  }

  public void setScenes(List<Scene> scenes) {
    this.scenes = scenes;
  }

  public void setAppFeatures(Map<String, AppFeature> appFeatures) {
    this.appFeatures = appFeatures;
  }

  public Map<String, AppFeature> getAppFeatures() {
    return appFeatures;
  }

  public void setVideos(List<VideoModel> videos) {
    this.videos = videos;
  }

  public CrossLink getCrossLink() {
    return crossLink;
  }

  public ModelInfo getModelInfo() {
    return modelInfo;
  }

  public String getMainTitle() {
    return mainTitle;
  }

  public List<VideoModel> getVideos() {
    return videos;
  }
}
