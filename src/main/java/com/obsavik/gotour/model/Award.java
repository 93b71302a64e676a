/*
 * Holds an award shown as a Tile. Its content text serves as the tile title and its image as the
 * tile image. The year is only stored and printed by toString.
 */
package com.obsavik.gotour.model;

public class Award implements Tile {
    private String content;
  private String year;
  private ModelImage modelImage;

  @Override
  public ModelImage getImage() {
    return modelImage;
  }

  public void setYear(String year){
    this.year = year;
  }

  public void setModelImage(ModelImage image) {
   this.modelImage = image;
  }

  @Override
  public String getTitle() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public String toString() {
    return "Award{" +
        "content='" + content + '\'' +
        ", modelImage='" + modelImage + '\'' +
        ", year='" + year + '\'' +
        '}';
  }
}
