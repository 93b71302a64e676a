/*
 * Describes the model behind a tour: builder and model directories passed in by the caller, plus a
 * model name, builder, community and optional postal address read from JSON. Each JSON key is
 * optional, and a missing one leaves its field null. Tour2 builds this from its modelInfo object.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;
import java.io.Serializable;

public class ModelInfo implements Serializable{
    private String builderDirectory;
    private String modelDirectory;
    private String modelName;
    private String builder;
    private String community;
    private PostalAddress address;

    /**
     * The two directory arguments are stored as given and are never read from the JSON.
     */
    public ModelInfo(JsonObject jobj,
                     String builderDirectory,
                     String modelDirectory) {
        setBuilderDirectory(builderDirectory);
        setModelDirectory(modelDirectory);
        if (jobj.has("modelName")) {
            setModelName(jobj.get("modelName").getAsString());
        }
        if (jobj.has("builder")) {
            // An empty builder string is skipped, so getBuilder returns null in that case rather
            // than an empty value.
            if (!jobj.get("builder").getAsString().equals("")) {
                setBuilder(jobj.get("builder").getAsString());
            }
        }
        if (jobj.has("community")) {
            setCommunity(jobj.get("community").getAsString());
        }

        if (jobj.has("address")) {
            // jobj is reassigned to the nested address object, so every read in this block refers
            // to address keys. Any top-level key read placed after this point would look in the
            // wrong object.
            jobj = jobj.get("address").getAsJsonObject();
            PostalAddress address = new PostalAddress();
            if (jobj.has("city")) {
                address.setCity(jobj.get("city").getAsString());
            }
            if (jobj.has("country")) {
                address.setCountry(jobj.get("country").getAsString());
            }
            if (jobj.has("googleMapUrl")) {
                address.setGoogleMapUrl(jobj.get("googleMapUrl").getAsString());
            }
            if (jobj.has("line1")) {
                address.setLine1(jobj.get("line1").getAsString());
            }
            if (jobj.has("line2")) {
                address.setLine2(jobj.get("line2").getAsString());
            }
            if (jobj.has("state")) {
                address.setState(jobj.get("state").getAsString());
            }
            if (jobj.has("zip")) {
                address.setZip(jobj.get("zip").getAsString());
            }
            // The address is stored whenever the address key exists. If none of its sub-keys are
            // present, this gives a PostalAddress with all fields null.
            setAddress(address);
        }
    }

    public String getBuilder() {
        return builder;
    }

    public void setAddress(PostalAddress address) {
        this.address = address;
    }

    public void setBuilder(String builder) {
        this.builder = builder;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getBuilderDirectory() {
        return builderDirectory;
    }

    public void setBuilderDirectory(String builderDirectory) {
        this.builderDirectory = builderDirectory;
    }

    public String getModelDirectory() {
        return modelDirectory;
    }

    public void setModelDirectory(String modelDirectory) {
        this.modelDirectory = modelDirectory;
    }
}
