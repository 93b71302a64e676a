/*
 * Parses a link to another tour from JSON: an enabled flag, an optional image, tooltip, url and
 * x/y position. Only the url and the enabled flag can be read back; the other values are stored
 * through setters.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;
import java.io.Serializable;

public class CrossLink implements Serializable {
    private boolean enabled;
    private ModelImage image;
    private String tooltip;
    private String url;
    private Integer x;
    private Integer y;

    public CrossLink(JsonObject jobj) {
        // The enabled key is required and read as text, and only the exact text "true" enables the
        // link. A JSON boolean true works, because its string form is "true". "TRUE" or "1" leave
        // the link disabled.
        if (jobj.get("enabled").getAsString().equals("true")) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (jobj.has("image")) {
            setImage(new ModelImage(jobj.get("image").getAsJsonObject()));
        }
        if (jobj.has("tooltip")) {
            setTooltip(jobj.get("tooltip").getAsString());
        }
        if (jobj.has("url")) {
            // "&play=1" is added with an ampersand, so the stored url forms a proper query only if
            // the incoming one already has a '?'. For example, "tour?id=5" is stored as
            // "tour?id=5&play=1".
            setUrl(jobj.get("url").getAsString() + "&play=1");
        }
        if (jobj.has("x")) {
            setX(jobj.get("x").getAsInt());
        }
        if (jobj.has("y")) {
            setY(jobj.get("y").getAsInt());
        }
    }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean isEnabled() {
        return enabled;
    }

    public void setImage(ModelImage image) {
        this.image = image;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
