/*
 * Serializable holder for one video stream's paths, minimum kbps, quality label and playing-now
 * flag, filled either field by field through setters or from a Gson JsonObject. The JSON
 * constructor reads only three keys and leaves every other field at its Java default, so httpPath,
 * rtmpPath and planVideoUrl stay null and both booleans stay false until set. isCloudFront and
 * rtmpPath can be set but are read back only through toString.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class VideoModel implements Serializable {
    private String httpPath;
    private boolean isCloudFront;
    private String rtmpPath;
    private long minKbps;

    public String getHttpPath() {
        return httpPath;
    }

    public void setMinKbps(long minKbps) {
        this.minKbps = minKbps;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public void setCloudFront(boolean cloudFront) {
        isCloudFront = cloudFront;
    }

    public long getMinKbps() {
        return minKbps;
    }

    public void setRtmpPath(String rtmpPath) {
        this.rtmpPath = rtmpPath;
    }

    public void setPlayingNow(boolean playingNow) {
        isPlayingNow = playingNow;
    }

    /**
     * Besides the setters, the JSON constructor fills qualityLevelName and videoUrl.
     */
    private String qualityLevelName;
    private boolean isPlayingNow;

    private String videoUrl;
    private String planVideoUrl;

    public VideoModel() {

    }

    /**
     * Each key is optional, and a missing key leaves its field at the default (0 for minKbps, null
     * for the strings). A present key of the wrong JSON type makes getAsLong or getAsString throw,
     * and that propagates to the caller. The JSON key relUrl is stored as videoUrl.
     */
    public VideoModel(JsonObject jsonObjectVideo) {
        if (jsonObjectVideo.has("minKbps")) {
            setMinKbps(jsonObjectVideo.get("minKbps").getAsLong());
        }
        if (jsonObjectVideo.has("qualityLevelName")) {
            setQualityLevelName(jsonObjectVideo.get("qualityLevelName").getAsString());
        }
        if (jsonObjectVideo.has("relUrl")) {
            setVideoUrl(jsonObjectVideo.get("relUrl").getAsString());
        }
    }

    public String getQualityLevelName() {
        return qualityLevelName;
    }

    public void setQualityLevelName(String qualityLevelName) {
        this.qualityLevelName = qualityLevelName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isPlayingNow() {
        return isPlayingNow;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setPlanVideoUrl(String planVideoUrl) {
        this.planVideoUrl = planVideoUrl;
    }

    public String getPlanVideoUrl() {
        return planVideoUrl;
    }

    @Override
    public String toString() {
        // The label reads ModelVideo, not the class name, and minKbps is quoted like a string, for
        // example minKbps='800'.
        return "ModelVideo{" +
                "httpPath='" + httpPath + '\'' +
                ", isCloudFront=" + isCloudFront +
                ", rtmpPath='" + rtmpPath + '\'' +
                ", minKbps='" + minKbps + '\'' +
                ", qualityLevelName='" + qualityLevelName + '\'' +
                ", isPlayingNow=" + isPlayingNow +
                ", VideoUrl='" + videoUrl + '\'' +
                ", planVideoUrl='" + planVideoUrl + '\'' +
                '}';
    }
}
