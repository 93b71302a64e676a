/*
 * Groups tour items under one option group for display, built either from a single SceneOption or
 * from a group JSON object. The JSON constructor lists the group's adverts first and then its
 * options, stamps each option with the group id and name, the tour id and the scene name, and
 * passes image lists through ApiUrls helpers with the host and base URL. Both of these
 * constructors start with the visible flag set to true, and ToggleClickListener flips it to show
 * or hide the group.
 */
package com.obsavik.gotour.model;

import com.obsavik.gotour.util2.ApiUrls;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tour {
    private String name;
    private int id;
    private String sceneName;
    private List<TourItem> items;

    private int tourId;             //ref id
    private boolean visible;        //toggle by group

    /**
     * Wraps one option as a one-item group, taking the group id, name, tour id and scene name from
     * fields that must already have been set on the option.
     */
    public Tour(SceneOption sceneOption,String websiteHostname, String baseUrl) {
        setVisible(true);
        setTourId(sceneOption.getTourId());
        setSceneName(sceneOption.getSceneName());
        setId(sceneOption.getOptionGroupId());
        setName(sceneOption.getOptionGroupName());

        ApiUrls.updateAllReviewUrls(sceneOption.getImages(), websiteHostname, baseUrl);

        // items has no initialiser, so it is always null at this point and a new list is created
        // before the option is added.
        if (items == null) {
            items = new ArrayList<TourItem>();
        }
        items.add(sceneOption);
    }

    /**
     * Leaves items null, visible false and the ids at 0; TourSnapshot relies on this constructor
     * implicitly.
     */
    public Tour(){};

    /**
     * A null jsonObject gives an empty item list with id 0 and a null name; otherwise id and
     * displayName are required.
     */
    public Tour(JsonObject jsonObject,int tourId, String sceneName,String websiteHostname, String baseUrl) {
        setVisible(true);
        setTourId(tourId);
        items = new ArrayList<TourItem>();
        if (jsonObject != null) {
            setId(jsonObject.get("id").getAsInt());
            // name must be set before the loops below, because they copy it into every advert and
            // option.
            setName(jsonObject.get("displayName").getAsString());

            // advertising must contain an adverts array. Adverts are added before options, so with
            // two adverts and three options the adverts sit at positions 0 and 1 of the items
            // list.
            if (jsonObject.has("advertising")) {
                Iterator<JsonElement> iterator = jsonObject.get("advertising").getAsJsonObject().get("adverts").getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    JsonObject advertJson = iterator.next().getAsJsonObject();
                    Advertisement advertisement = new Advertisement(advertJson);
                    advertisement.setName(name);
                    ApiUrls.updateReviewUrls(advertisement.getImage(),websiteHostname,baseUrl);
                    items.add(advertisement);
                }
            }
            if (jsonObject.has("options")) {
                Iterator<JsonElement> iterator = jsonObject.get("options").getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    SceneOption sceneOption = new SceneOption(iterator.next().getAsJsonObject());
                    sceneOption.setOptionGroupId(id);
                    sceneOption.setOptionGroupName(name);
                    sceneOption.setTourId(tourId);
                    sceneOption.setSceneName(sceneName);

                    ApiUrls.updateAllReviewUrls(sceneOption.getImages(),websiteHostname,baseUrl);
                    // Only options that carry an advert have that advert's image passed on; the
                    // check keeps getImage from being called on a null advert.
                    if (sceneOption.getAdvert() != null)
                    ApiUrls.updateReviewUrls(sceneOption.getAdvert().getImage(),websiteHostname,baseUrl);

                    items.add(sceneOption);
                }
            }
        }
    }

    public List<TourItem> getItems() {
        return items;
    }
    public void setItems(List<TourItem> items) {
        this.items = items;
    }
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public int getTourId() {
        return tourId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTourId(int tourId) {
        this.tourId = tourId;
    }
    public String getSceneName() {
        return sceneName;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public boolean isVisible() {
        return visible;
    }
}
