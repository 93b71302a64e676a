/*
 * Shows one tile in an option grid that holds either a SceneOption or an Advertisement; bind
 * stores the item as the row's tag and dispatches on its type. Option tiles show two caption
 * lines, a rating when present, and a heart that reflects and toggles the wishlist state.
 * Advertisement tiles show the advertiser name and, for media type 2, a video icon in the heart's
 * place. onClick sends ads to the video callback, heart taps to the wishlist listener and other
 * taps to the option listener; images load through the Glide RequestManager passed to bind.
 */
package com.obsavik.gotour.viewholders;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.OptionGridAdapter;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.customview.SquareImageView;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.util.WishlistStore;

public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AutoResizeTextView line1View;
    private AutoResizeTextView line2View;

    private SquareImageView optionImage;
    private ImageView wishlistIcon;

    private StarRatingView ratingBar;

    private OptionGridAdapter.OnOptionChangeListener wishlistListener;

    private ResultCallback videoListener;

    private final OptionSelectionListener optionListener;
    /**
     * Name of the wishlist in WishlistStore that this grid's hearts check membership against.
     */
    private String wishlistKey;

    public OptionViewHolder(View itemView, String wishlistKey, OptionSelectionListener optionListener,
                            OptionGridAdapter.OnOptionChangeListener wishlistListener,
                            ResultCallback videoListener) {
        super(itemView);

        this.wishlistKey = wishlistKey;
        this.videoListener = videoListener;

        this.optionListener = optionListener;
        this.wishlistListener = wishlistListener;

        optionImage = (SquareImageView) itemView.findViewById(R.id.option_img);
        wishlistIcon = (ImageView) itemView.findViewById(R.id.wishlist_img);

        line1View = (AutoResizeTextView) itemView.findViewById(R.id.option_line1);
        line2View = (AutoResizeTextView) itemView.findViewById(R.id.option_line2);
        ratingBar = (StarRatingView) itemView.findViewById(R.id.option_rating_bar);

        // Set here and again in bindOption; bindVideo may remove it, and bindOption sets it back
        // when a recycled row shows an option again.
        itemView.setOnClickListener(this);
    }

    private void bindOption(SceneOption option, RequestManager manager) {
        itemView.setOnClickListener(this);
        // Null captions skip both caption lines.
        if (option.getTileCaptions() != null) {
            line1View.setText(option.getTileCaptions().getLine1());
            line2View.setText(option.getTileCaptions().getLine2());
        }

        if (option.getRatings() != null) {
            ratingBar.setRating(option.getRatings().getAverages().getStarAverage());
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the rating's space in the layout.
            ratingBar.setVisibility(View.INVISIBLE);
        }

        // The option's id is looked up in the wishlist named by wishlistKey on each bind, so the
        // heart matches the store when a row is reused.
        boolean isWishlisted = WishlistStore.getInstance(itemView.getContext())
                .containsItem(wishlistKey, option.getId());

        Drawable wishlist = ContextCompat.getDrawable(itemView.getContext(),
                isWishlisted ? R.drawable.ic_heart_filled : R.drawable.ic_heart_outline);

        wishlistIcon.setOnClickListener(this);
        // The heart carries the option as its own tag because onClick reads the tag of the clicked
        // view, which for a heart tap is the heart, not the row.
        wishlistIcon.setTag(option);
        wishlistIcon.setImageDrawable(wishlist);

        // Load image finally
        manager.load(option.getImages().get(0).getMid()).into(optionImage);
    }

    private void bindVideo(Advertisement option, RequestManager manager) {
        line1View.setText(option.getAdvertiserName());
        line2View.setText(null);
        // The heart's listener and tag belong to the option a recycled row showed.
        wishlistIcon.setOnClickListener(null);
        wishlistIcon.setClickable(false);
        // Media type 2 makes the tile tappable and shows a video icon; any other type leaves the
        // tile with no click handler and no icon.
        if (option.getMediaType() == 2) {
            itemView.setOnClickListener(this);
            Drawable video = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_video_img);
            wishlistIcon.setImageDrawable(video);
        } else {
            itemView.setOnClickListener(null);
            wishlistIcon.setImageDrawable(null);
        }

        // Advertisement tiles never show a rating.
        ratingBar.setVisibility(View.INVISIBLE);

        // Load thumbnail finally
        manager.load(option.getImage().getMid()).into(optionImage);
    }

    public void bind(TourItem item, RequestManager manager) {
        // onClick on the row reads this tag; an item that is neither type gets the tag but nothing
        // else is bound.
        itemView.setTag(item);

        if (item instanceof SceneOption) {
            bindOption((SceneOption) item, manager);
        } else if (item instanceof Advertisement) {
            bindVideo((Advertisement) item, manager);
        }

    }

    @Override
    public void onClick(View v) {
        // v is either the row or the heart, and both carry the item as their tag.
        TourItem item = (TourItem) v.getTag();

        if (item instanceof Advertisement) {
            Advertisement ad = (Advertisement) item;

            if (videoListener != null) {
                // Passes the ad together with its name.
                videoListener.onResult(ad, ad.getName());
            }
        } else {
            // Anything that is not an Advertisement is cast to SceneOption, matching the two types
            // that bind handles.
            SceneOption option = (SceneOption) item;

            // The heart's id separates a wishlist toggle from a tap on the rest of the tile.
            if (v.getId() == R.id.wishlist_img) {
                if (wishlistListener != null) {
                    wishlistListener.onOptionChanged(option);
                }
            } else {
                if (optionListener != null) {
                    // This row always passes null as the second argument.
                    optionListener.onOptionSelected(option, null);
                }
            }
        }
    }
}
