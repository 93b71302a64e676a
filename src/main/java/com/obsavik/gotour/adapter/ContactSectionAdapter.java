/*
 * Flattens a list of contact sections into one row list, with each section giving a title row
 * followed by its people. The rows are built once in the constructor. getItemViewType picks the
 * title or contact layout for each row, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder dispatches on the holder class. Only contact holders receive the click
 * listener, so a tap reports the Person on that row.
 */
package com.obsavik.gotour.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.ContactSection;
import com.obsavik.gotour.model.Person;
import com.obsavik.gotour.model.TextItem;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.viewholders.ContactTitleViewHolder;
import com.obsavik.gotour.viewholders.ContactViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactSectionAdapter extends RecyclerView.Adapter {
    /**
     * View type for title rows; every other row gets -1.
     */
    private static int TYPE_TITLE = 0;

    private List<TourItem> rows = new ArrayList<>();
    private OnContactClickListener listener;

    public ContactSectionAdapter(List<ContactSection> items, OnContactClickListener listener) {
        this.listener = listener;

        buildRows(items);
    }

    /**
     * A null or empty list leaves rows empty. Example: sections with 2 and 3 people yield 7 rows:
     * title, 2 people, title, 3 people.
     */
    private void buildRows(List<ContactSection> items) {
        if (items != null && !items.isEmpty()) {
            for (ContactSection item : items) {
                String title = item.getDisplayName();
                rows.add(new TextItem(title));

                for (Person row : item.getPersonList()) {
                    rows.add(row);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        // Any holder that is not a contact holder is treated as a title holder.
        if (itemHld instanceof ContactViewHolder) {
            ((ContactViewHolder) itemHld).bind(rows.get(position));
        } else
            ((ContactTitleViewHolder) itemHld).bind(rows.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose isAdvert() is true get the title layout. This choice must agree with the
        // holder built in onCreateViewHolder and the cast in onBindViewHolder.
        return rows.get(position).isAdvert() ? TYPE_TITLE : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vHolder;

        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_item_layout, parent, false);
            vHolder = new ContactTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_layout, parent, false);
            vHolder = new ContactViewHolder(view, listener);
        }
        return vHolder;
    }

    public interface OnContactClickListener {
        void onContactClick(Person item);
    }
}
