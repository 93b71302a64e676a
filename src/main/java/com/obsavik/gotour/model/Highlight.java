package com.obsavik.gotour.model;

import java.util.List;

/**
 * Describes a highlight: a display name, an image, a location type, the scene ids it refers to,
 * and its media as audio strings or a VideoModel list together with a numeric mediaType. Every
 * field is set through a setter, so the lists stay null until given. locationType appears in
 * toString but no getter returns it, and the class does not tie mediaType to which list is filled.
 */
public class Highlight {

  private String displayName;
  private ModelImage image;
  private String locationType;
  private List<Integer> sceneIds;
  private List<String> audioList;
  private List<VideoModel> modelVideos;
  private int mediaType;

  public String getDisplayName() {
    return displayName;
  }

  public void setMediaType(int mediaType) {
    this.mediaType = mediaType;
  }

  public void setImage(ModelImage image) {
    this.image = image;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setSceneIds(List<Integer> sceneIds) {
    this.sceneIds = sceneIds;
  }

  public ModelImage getImage() {
    return image;
  }

  public void setLocationType(String locationType) {
    this.locationType = locationType;
  }

  public void setModelVideos(List<VideoModel> modelVideos) {
    this.modelVideos = modelVideos;
  }

  public List<Integer> getSceneIds() {
    return sceneIds;
  }

  public void setAudioList(List<String> audioList) {
    this.audioList = audioList;
  }

  public int getMediaType() {
    return mediaType;
  }

  public List<VideoModel> getModelVideos() {
    return modelVideos;
  }

  public List<String> getAudioList() {
    return audioList;
  }

  @Override
  public String toString() {
    return "Highlight{"
        + "displayName='"
        + displayName
        + '\''
        + ", image="
        + image
        + ", sceneIds="
        + sceneIds
        + ", locationType='"
        + locationType
        + '\''
        + ", mediaType="
        + mediaType
        + ", modelVideos="
        + modelVideos
        + ", audioList="
        + audioList
        + '}';
  }
}
