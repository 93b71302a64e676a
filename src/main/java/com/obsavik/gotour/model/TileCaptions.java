/*
 * Serializable holder for two caption lines, filled by SceneOption.readTileCaptions; any line
 * missing from the JSON stays null.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class TileCaptions implements Serializable {
    private String line1;
    private String line2;

    public TileCaptions() {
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

    @Override
    public String toString() {
        return "TileCaptions{" +
                "line1='" + line1 + '\'' +
                ", line2='" + line2 + '\'' +
                '}';
    }
}
