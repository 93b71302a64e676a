/*
 * Shows one shareable app as a row with its title and icon, and reports taps to a listener. bind
 * stores the NavItem as the row view's tag, and onClick reads it back from that tag, so a tap
 * reports the item last bound to this row.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SharableAppAdapter;
import com.obsavik.gotour.model.NavItem;

public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView appName;
    ImageView appIcon;

    SharableAppAdapter.OnSharableAppListener listener;

    public AppViewHolder(View itemView, SharableAppAdapter.OnSharableAppListener listener) {
        super(itemView);
        appName = (TextView) itemView.findViewById(R.id.app_name_tv);
        appIcon = (ImageView) itemView.findViewById(R.id.app_ic_img);
        this.listener = listener;

        // Registered once here rather than in bind, because every item this holder shows uses the
        // same row view as its click target.
        itemView.setOnClickListener(this);
    }

    public void bind(NavItem navItem) {
        itemView.setTag(navItem);

        appName.setText(navItem.getTitle());
        appIcon.setImageDrawable(navItem.getIcon());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            NavItem navItem = (NavItem) v.getTag();
            listener.onAppSelected(navItem);
        }
    }
}
