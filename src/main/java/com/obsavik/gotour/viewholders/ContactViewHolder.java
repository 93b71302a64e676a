/*
 * Shows one person in the contact section with a display name and photo, and reports taps to a
 * contact listener. The row view carries the Person as its tag, which bind sets and onClick reads.
 * The click handler is set once in the constructor.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.ContactSectionAdapter;
import com.obsavik.gotour.model.Person;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.util2.UiUtils;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameView;
    private ImageView imageView;
    private ContactSectionAdapter.OnContactClickListener listener;

    public ContactViewHolder(View itemView, ContactSectionAdapter.OnContactClickListener listener) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.contact_name_tv);
        imageView = (ImageView) itemView.findViewById(R.id.contact_img);
        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    public void bind(TourItem item) {
        // Any TourItem other than a Person throws ClassCastException here.
        Person person = (Person) item;

        itemView.setTag(person);

        nameView.setText(person.getDisplayName());
        // The resize is posted to the view's message queue, so it runs later on the UI thread
        // rather than inside this bind call.
        itemView.post(new Runnable() {
            @Override
            public void run() {

                UiUtils.setAspectHeight11by16(imageView);
            }
        });

        // A person without a photo loads nothing, which clears a recycled row's picture.
        UiUtils.loadImage(imageView, person.getModelImage() != null ? person.getModelImage().getMid() : null);
    }

    @Override
    public void onClick(View v) {
        // The tag is read before the listener check; with a null listener the tap does nothing.
        Person person = (Person) v.getTag();
        if (listener != null) {
            listener.onContactClick(person);
        }
    }
}
