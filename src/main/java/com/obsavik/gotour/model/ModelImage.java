/*
 * Holds the urls of one image in several renditions, parsed from JSON. The constructor picks a
 * single nested size object, trying large, mid, small and thumb in that order, and falls back to
 * the object itself. parseUrls then copies the optimizedLarge, optimizedMedium and original
 * strings from the chosen object.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;
import java.io.Serializable;

public class ModelImage implements Serializable {

    private String optimizedLarge;
    private String optimizedMedium;
    private String original;
    private String small;
    private String mid;
    private String thumb;

    public ModelImage(JsonObject jobj) {
        // Only the first key found is used. With both large and mid present, mid is ignored. The
        // chosen key must hold an object, or getAsJsonObject throws.
        if (jobj.has("large")) {
            parseUrls(jobj.get("large").getAsJsonObject());
        } else if (jobj.has("mid")) {
            parseUrls(jobj.get("mid").getAsJsonObject());
        } else if (jobj.has("small")) {
            parseUrls(jobj.get("small").getAsJsonObject());
        } else if (jobj.has("thumb")) {
            parseUrls(jobj.get("thumb").getAsJsonObject());
        } else {
            parseUrls(jobj);
        }
    }

    public String getOptimizedLarge() {
        return optimizedLarge;
    }

    /**
     * A missing key leaves its field unchanged, so a second call merges into the earlier values.
     * small, mid and thumb are never read from JSON and come only from their setters.
     */
    public void parseUrls(JsonObject jobj) {
        if (jobj.has("optimizedLarge")) {
            setOptimizedLarge(jobj.get("optimizedLarge").getAsString());
        }
        if (jobj.has("optimizedMedium")) {
            setOptimizedMedium(jobj.get("optimizedMedium").getAsString());
        }
        if (jobj.has("original")) {
            setOriginal(jobj.get("original").getAsString());
        }
    }

    public void setOptimizedLarge(String optimizedLarge) {
        this.optimizedLarge = optimizedLarge;
    }

    public String getOptimizedMedium() {
        return optimizedMedium;
    }

    public void setOptimizedMedium(String optimizedMedium) {
        this.optimizedMedium = optimizedMedium;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getMid() {
        return mid;
    }

    public void setSmall(String small) {
        this.small = small;
    }


  public void setMid(String mid) {
        this.mid = mid;
    }

  public String getThumb() {
    return thumb;
  }

  public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Prints only the three urls that parseUrls fills, not small, mid or thumb.
     */
    @Override public String toString() {
        return "ModelImage{"
            + "optimizedLarge='"
            + optimizedLarge
            + '\''
            + ", optimizedMedium='"
            + optimizedMedium
            + '\''
            + ", original='"
            + original
            + '\''
            + '}';
    }
}
