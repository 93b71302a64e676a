package com.obsavik.gotour.adapter;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.obsavik.gotour.fragment.AwardItemFragment;
import com.obsavik.gotour.model.Tile;

import java.util.List;

/**
 * Pager adapter that builds one award fragment per tile.
 */
public class SectionPagerAdapter extends s {

    private final List<Tile> items;

    public SectionPagerAdapter(n fm, List<? extends Tile> items) {
        super(fm);

        // Unchecked cast; the list is only read here, so the wider element type is never written
        // into it.
        this.items = (List<Tile>) items;
    }

    @Override
    public i a(int position) {
        // A fresh fragment is created for each position asked for.
        return AwardItemFragment.newInstance(items.get(position));
    }

    @Override
    public int b() {
        // A null list gives an empty pager.
        return items == null ? 0 : items.size();
    }
}
