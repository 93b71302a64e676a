package com.obsavik.gotour.model;

import java.io.Serializable;

/**
 * Serializable holder for up to three caption lines, filled by SceneOption.readThumbCaptions; any
 * line missing from the JSON stays null.
 */
public class ThumbCaptions implements Serializable {
    private String line1;
    private String line2;
    private String line3;

    public ThumbCaptions() {
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    @Override
    public String toString() {
        return "ThumbCaptions{" +
                "line1='" + line1 + '\'' +
                ", line2='" + line2 + '\'' +
                ", line3='" + line3 + '\'' +
                '}';
    }
}
