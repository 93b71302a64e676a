/*
 * Copy of a Tour's ids, names and item list, plus a position and a count. The item list is shared
 * by reference, and because the implicit no-argument super constructor runs, visible starts false.
 */
package com.obsavik.gotour.model;

public class TourSnapshot extends Tour{

    private int position;
    private int count;

    public TourSnapshot(Tour tour) {
        setTourId(tour.getTourId());
        setSceneName(tour.getSceneName());
        setId(tour.getId());
        setName(tour.getName());
        setItems(tour.getItems());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
