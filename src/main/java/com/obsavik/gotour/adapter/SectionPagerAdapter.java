/*
 * Pager that creates one AwardItemFragment per tile, built when FragmentStatePagerAdapter asks
 * getItem for that page.
 */
package com.obsavik.gotour.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obsavik.gotour.fragment.AwardItemFragment;
import com.obsavik.gotour.model.Tile;

import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Tile> items;

    public SectionPagerAdapter(FragmentManager fm, List<? extends Tile> items) {
        super(fm);

        // Unchecked cast; the adapter only reads tiles from the list and never adds to it.
        this.items = (List<Tile>) items;
    }

    @Override
    public Fragment getItem(int position) {
        return AwardItemFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
