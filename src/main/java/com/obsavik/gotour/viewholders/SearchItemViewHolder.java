/*
 * Shows one search result for a builder: its name, an image whose URL is built from its builder
 * and model directories, and a wishlist icon. The icon shows only when the wishlist store has an
 * entry for the model directory. bind stores the item as the row's tag, and onClick passes it back
 * to the search listener with its name.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SearchAdapter;
import com.obsavik.gotour.model.Builder;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.ApiUrls;

public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView searchImage;
    private TextView searchText;
    private ImageView wishlistIcon;

    private final SearchAdapter.OnSearchResultListener searchListener;

    public SearchItemViewHolder(View itemView, SearchAdapter.OnSearchResultListener searchListener) {
        super(itemView);

        this.searchListener = searchListener;

        searchImage = (ImageView) itemView.findViewById(R.id.search_item_img);
        searchText = (TextView) itemView.findViewById(R.id.search_item_tv);
        wishlistIcon = (ImageView) itemView.findViewById(R.id.wishlist_icon);

        itemView.setOnClickListener(this);
    }

    public void bind(TourItem item) {
        itemView.setTag(item);

        // Every item bound here must be a Builder, or the cast throws ClassCastException.
        Builder builder = (Builder) item;

        String imageUrl = ApiUrls.buildModelImageUrl(builder.getBuilderDirectory(), builder.getModelDirectory());
        // Glide ties the load to the row's context, and into() on the same ImageView replaces any
        // load still pending from a recycled row.
        Glide.with(itemView.getContext()).load(imageUrl).into(searchImage);

        WishlistStore wishlistStore = WishlistStore.getInstance(itemView.getContext());
        // GONE removes the icon from the layout, so rows without a wishlist leave no gap.
        wishlistIcon.setVisibility((wishlistStore.hasWishlist(builder.getModelDirectory())) ? View.VISIBLE : View.GONE);

        searchText.setText(builder.getName());
    }

    @Override
    public void onClick(View v) {
        TourItem item = (TourItem) v.getTag();
        Builder builder = (Builder) item;
        // searchListener is called without a null check, so it must be non-null whenever the row
        // can be tapped.
        searchListener.onResultSelected(builder, builder.getName());
    }
}
