/*
 * Collects TourSnapshot items into a list created up front, and addItem silently skips null items.
 * count is set separately and is never compared with the list, so it need not equal the number of
 * items.
 */
package com.obsavik.gotour.model;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {

  int count;
  List<TourSnapshot> items;

  public MediaGroup() {
    this.items = new ArrayList<TourSnapshot>();
  }

  public List<TourSnapshot> getItems() {
    return items;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void addItem(TourSnapshot item) {
    if (item != null) {
      items.add(item);
    }
  }

}
