/*
 * Collects Community objects in insertion order in a list created by the constructor.
 * getCommunities hands out that same list, so changes made through it affect this object.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityList implements Serializable {
  private ArrayList<Community> communities;

  public CommunityList() {
    this.communities = new ArrayList<>();
  }

  public ArrayList<Community> getCommunities() {
    return communities;
  }

  public void addCommunity(Community community) {
    this.communities.add(community);
  }
}
