/*
 * Holds one community of a builder: identifying names fixed in the constructor, an address kept in
 * a Venue, and a list of tour items. The constructor creates the empty Venue and list so that
 * parseAddress and parseModelTours can fill them straight away. parseModelTours appends one
 * Builder per JSON object, and parseAddress copies each address field that is present.
 * getCoordinates then offers the latitude and longitude as a pair, but only when the Venue reports
 * both.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Community implements Serializable {

    private String builderId;
    private String builderName;
    private String communityName;
    private String communityId;
    private String builderDirectory;
    private String modelDirectory;
    private Venue address;
    private List<TourItem> modelTours;

    /**
     * builderDirectory is not a constructor argument and is filled later through
     * setBuilderDirectory.
     */
    public Community(String builderId, String builderName, String communityName, String communityId) {
        this.address = new Venue();
        this.modelTours = new ArrayList<>();
        this.builderId = builderId;
        this.builderName = builderName;
        this.communityName = communityName;
        this.communityId = communityId;
    }

    public List<TourItem> getModelTours() {
        return modelTours;
    }

    /**
     * Entries are appended, so a second call keeps the first call's builders. Each array element
     * must be a JSON object or getAsJsonObject throws.
     */
    public void parseModelTours(JsonArray array) {
        for (int i = 0; i < array.size(); ++i) {
            JsonObject jobj = array.get(i).getAsJsonObject();
            Builder modelTour = new Builder();
            modelTour.parseBuilder(jobj);
            this.modelTours.add(modelTour);
        }
    }

    public void parseAddress(JsonObject jobj) {
        // address2 is read only when address1 exists: address1 goes to the Venue name and address2
        // to its address. An object carrying only address2 therefore sets neither.
        if (jobj.has("address1")) {
            this.address.setName(jobj.get("address1").getAsString());
            if (jobj.has("address2")) {
                this.address.setAddress(jobj.get("address2").getAsString());
            }
        }
        if (jobj.has("city")) {
            this.address.setCity(jobj.get("city").getAsString());
        }
        if (jobj.has("state")) {
            this.address.setState(jobj.get("state").getAsString());
        }
        if (jobj.has("country")) {
            this.address.setCountry(jobj.get("country").getAsString());
        }
        if (jobj.has("zip")) {
            this.address.setZip(jobj.get("zip").getAsString());
        }

        // An empty latitude string is stored as 0.0 instead of reaching getAsDouble, which would
        // throw NumberFormatException on it. For example, "40.5" gives 40.5 and an empty value
        // gives 0.0.
        if (jobj.has("latitude")) {
            Double latitude = !jobj.get("latitude").getAsString().equals("") ?
                jobj.get("latitude").getAsDouble() : 0.0;
            this.address.setLatitude(latitude);
        }

        if (jobj.has("longitude")) {
            Double longitude = !jobj.get("longitude").getAsString().equals("") ?
                jobj.get("longitude").getAsDouble() : 0.0;
            this.address.setLongitude(longitude);
        }
    }

    public void setBuilderDirectory(String builderDirectory) {
        this.builderDirectory = builderDirectory;
    }

    /**
     * Replaces the list as a whole, and later parseModelTours calls append to the new list.
     */
    public void setModelTours(List<TourItem> modelTours) {
        this.modelTours = modelTours;
    }

    public Venue getAddress() {
        return address;
    }

    /**
     * Returns a new two-element array {latitude, longitude}, or null when either value is missing,
     * so callers must check for null.
     */
    public Double[] getCoordinates() {
        if (address.hasLatitude() && address.hasLongitude()) {
            Double[] coords = {address.getLatitude(), address.getLongitude()};
            return coords;
        }
        return null;
    }

    public String getBuilderName() {
        return builderName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getBuilderDirectory() {
        return builderDirectory;
    }

    @Override public String toString() {
        return "Community{"
            + "builderId='"
            + builderId
            + '\''
            + ", builderName='"
            + builderName
            + '\''
            + ", communityName='"
            + communityName
            + '\''
            + ", communityId='"
            + communityId
            + '\''
            + ", builderDirectory='"
            + builderDirectory
            + '\''
            + ", modelDirectory='"
            + modelDirectory
            + '\''
            + ", address="
            + address
            + ", modelTours="
            + modelTours
            + '}';
    }
}
