/*
 * Serializable scene record read from an optional Gson JsonObject: a display name, start and end
 * values, an id, a flag for showing options, and a ModelImage. Every key is optional, and the
 * public setters let fields be changed after parsing.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Scene implements Serializable {

    /**
     * start and end are read as ints, with no check that start comes before end.
     */
    private int start;
    private int end;
    private String displayName;
    private int id;
    private ModelImage image;
    private boolean showOptions;

    public Scene(JsonObject jsonObject) {
        // A null object yields a scene with id, start and end at 0, showOptions false, and a null
        // name and image.
        if (jsonObject != null) {
            if (jsonObject.has("displayName")) {
                setDisplayName(jsonObject.get("displayName").getAsString());
            }
            if (jsonObject.has("start")) {
                setStart(jsonObject.get("start").getAsInt());
            }
            if (jsonObject.has("end")) {
                setEnd(jsonObject.get("end").getAsInt());
            }
            if (jsonObject.has("showOptions")) {
                setShowOptions(jsonObject.get("showOptions").getAsBoolean());
            }
            if (jsonObject.has("id")) {
                setId(jsonObject.get("id").getAsInt());
            }
            if (jsonObject.has("image")) {
                // The image value must be a JSON object; it is handed to ModelImage to parse.
                setImage(new ModelImage(jsonObject.get("image").getAsJsonObject()));
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(ModelImage image) {
        this.image = image;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public ModelImage getImage() {
        return image;
    }

    /**
     * The image is printed under the label modelImage, not image.
     */
    @Override
    public String toString() {
        return "Scene{" +
                "start=" + start +
                ", end=" + end +
                ", displayName='" + displayName + '\'' +
                ", id=" + id +
                ", showOptions=" + showOptions +
                ", modelImage=" + image +
                '}';
    }
}
