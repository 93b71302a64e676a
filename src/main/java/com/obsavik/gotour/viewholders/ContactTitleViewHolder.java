/*
 * Shows a section heading in the contact list by setting one text view from a TextItem.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.TextItem;
import com.obsavik.gotour.model.TourItem;

public class ContactTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public ContactTitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.contact_title_tv);
    }

    public void bind(TourItem item) {
        // The adapter must pass a TextItem for this row type, or the cast throws
        // ClassCastException.
        TextItem header = (TextItem) item;

        titleView.setText(header.getText());
    }
}
