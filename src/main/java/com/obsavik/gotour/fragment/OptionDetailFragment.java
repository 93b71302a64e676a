/*
 * Shows the detail page of one scene option over a blurred container: name, captions, image,
 * plain-text description, star rating, reviews, a wish list toggle and an optional advert. The
 * option and the builder and model directories come from the arguments. onViewCreated wires the
 * views and the review pager, then populateOption fills everything and, when the option has
 * ratings, requests the first page of reviews. Responses arrive in onSuccess, where the first
 * fills the latest list and every one updates the pager, whose link clicks come back through
 * onLinkSelected to fetch another page.
 */
package com.obsavik.gotour.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.ProductReviewAdapter;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ReviewPager;
import com.obsavik.gotour.customview.SquareImageView;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.ReviewsResponse;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.ResultParser;
import com.obsavik.gotour.ui.ItemSelectionListener;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.UiUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import jp.wasabeef.blurry.Blurry;

public class OptionDetailFragment extends Fragment implements Animation.AnimationListener,ReviewPager.OnLinkSelectedListener, ApiCallback {
    private ImageView closeButton;
    private TextView optionName;
    private TextView optionSubName;
    private TextView detailText;
    private TextView wishlistText;
    private TextView wishlistStatus;
    private TextView titleText;
    private ImageView wishlistIcon;
    private ImageView adImage;
    private SquareImageView detailImage;
    private Animation fadeIn;
    private Animation fadeOut;
    private ItemSelectionListener wishlistListener;
    private StarRatingView ratingBar;
    private RecyclerView latestReviewsRv;
    private RecyclerView allReviewsRv;
    private ProgressBar progressBar;
    private ReviewPager paginator;
    private LinearLayout paginationLayout;
    /**
     * The base reviews address for this option, set in populateOption only when the option has
     * ratings; loadReviews appends a query to it.
     */
    private String reviewsUrl;
    /**
     * The container blurred in onCreateView, kept so that showPlayer can remove that blur.
     */
    private ViewGroup parent;

    public OptionDetailFragment() {

    }


    /**
     * Besides the option itself, this stores its medium tile image URL and a two-line tile
     * caption. The directories are later used both for the reviews address and as the wish list
     * key.
     */
    public static OptionDetailFragment newInstance(SceneOption option, String sceneTitle, String builderDirectory, String modelDirectory) {
        OptionDetailFragment detailFragment = new OptionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", option.getTileImage().getOptimizedMedium());
        bundle.putString("tileCaption",option.getTileCaptions().getLine1()+"\n"+option.getTileCaptions().getLine2());
        bundle.putSerializable("option",option);
        bundle.putString("title",sceneTitle);
        bundle.putString("builderDirectory",builderDirectory);
        bundle.putString("modelDirectory",modelDirectory);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option_detail,container,false);

            parent = container;

            // Blurs whatever the container currently shows and tints it black at alpha 51 of 255,
            // about 20 percent. showPlayer undoes this.
            Blurry.with(getContext()).radius(20).sampling(8).color(Color.argb(51,0,0,0)).onto(container);

        return view;
    }

    /**
     * Removes the blur from the saved container, then shows the activity's player view if both the
     * activity and that view exist.
     */
    public void showPlayer(){
        Blurry.delete(parent);
        if (getActivity()!=null){
            PlayerView playerView = (PlayerView) getActivity().findViewById(R.id.player_view);
            if (playerView!=null){
                playerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (ImageView) view.findViewById(R.id.close_detail_img);
        optionName = (TextView) view.findViewById(R.id.option_name_tv);
        optionSubName = (TextView) view.findViewById(R.id.option_sub_name_tv);
        detailImage = (SquareImageView) view.findViewById(R.id.option_detail_img);
        adImage = (ImageView) view.findViewById(R.id.ad_img);
        detailText = (TextView) view.findViewById(R.id.option_detail_tv);
        wishlistText = (TextView) view.findViewById(R.id.add_to_wishlist_tv);
        wishlistIcon = (ImageView) view.findViewById(R.id.wishlist_img);
        wishlistStatus = (TextView) view.findViewById(R.id.helper_added_wishlist_tv);
        titleText = (TextView) view.findViewById(R.id.option_detail_title_1);
        ratingBar = (StarRatingView) view.findViewById(R.id.option_rating_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        latestReviewsRv = (RecyclerView) view.findViewById(R.id.latest_product_reviews_rv);
        latestReviewsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, this list does not take nested scroll gestures of its own.
        latestReviewsRv.setNestedScrollingEnabled(false);

        allReviewsRv = (RecyclerView) view.findViewById(R.id.all_product_reviews_rv);
        allReviewsRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        paginationLayout = (LinearLayout) view.findViewById(R.id.review_pagination_controller_linear_layout);
        // The pager drives the all-reviews list and its page controls, and it reports chosen page
        // links to onLinkSelected.
        paginator = new ReviewPager(allReviewsRv,paginationLayout);
        paginator.setPageListener(this);

        TextView showReviewsButton = (TextView) view.findViewById(R.id.show_all_reviews_tv);
        showReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the detail scroll view for the all-reviews layout. Both are looked up in
                // the activity, so they must be in its view hierarchy.
                getActivity().findViewById(R.id.option_details_sv).setVisibility(View.GONE);
                getActivity().findViewById(R.id.all_reviews_layout).setVisibility(View.VISIBLE);
            }
        });

        ImageView closeReviewsButton = (ImageView) view.findViewById(R.id.close_all_reviews_tv);
        closeReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().findViewById(R.id.option_details_sv).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.all_reviews_layout).setVisibility(View.GONE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pops the back stack only when the host is a FragmentStackActivity; under
                // any other host the button does nothing.
                if (getActivity() instanceof FragmentStackActivity){
                    FragmentStackActivity stackActivity = (FragmentStackActivity) getActivity();
                    if (stackActivity!=null){
                        stackActivity.popBackStack();
                    }
                }
            }
        });

        // populateOption runs after the pager is built, since it may load reviews through it. The
        // animations are only needed once the wish list text is tapped.
        populateOption();
        loadAnimations();

    }

    private void bindOption(SceneOption option){
        StringBuilder str = new StringBuilder();
        str.append(option.getThumbCaptions().getLine1());
        if (option.getThumbCaptions().getLine2()!=null){
            str.append("\n"+option.getThumbCaptions().getLine2());
        }
        if (option.getThumbCaptions().getLine3()!=null){
            str.append("\n"+option.getThumbCaptions().getLine3());
        }
        titleText.setText(str.toString());
    }

    private void populateOption(){
        final Bundle bundle = getArguments();
        final SceneOption option = (SceneOption) bundle.getSerializable("option");
        if (option!=null){
            final String builderDirectory = bundle.getString("builderDirectory");
            final String modelDirectory = bundle.getString("modelDirectory");
            // The option must have at least one image. Its first thumbnail is used for the detail
            // image, the reviews header and the full-image click.
            String url = option.getImages().get(0).getThumb();
            optionName.setText(option.getTileCaptions().getLine1());
            optionSubName.setText(option.getTileCaptions().getLine2());

            String details = option.getDescription();
            if (!TextUtils.isEmpty(details)){
                // Html.fromHtml parses the description and toString drops its styling, so only
                // plain text is shown. An empty or null description leaves the view as inflated.
                detailText.setText(Html.fromHtml(details).toString());
            }

            UiUtils.loadImage(detailImage,url);

            bindOption(option);

            // Options without ratings hide the rating bar and the latest reviews section and never
            // request reviews, so reviewsUrl stays null for them.
            if (option.getRatings() != null) {
                ratingBar.setRating(option.getRatings().getAverages().getStarAverage());
                ratingBar.setVisibility(View.VISIBLE);
                reviewsUrl = String.format("https://api.tours.example/v1.0/tours/builders/%s/models/%s/options/%s/reviews",
                                        builderDirectory, modelDirectory, option.getId());
                // The first request uses the pager's default query, and its response is the one
                // that fills the latest list in onSuccess.
                loadReviews(paginator.getPageData().getDefaultQuery());
                UiUtils.loadImage((SquareImageView) getView().findViewById(R.id.option_reviews_iv), url);
                ((TextView) getView().findViewById(R.id.reviews_option_name_tv)).setText(option.getTileCaptions().getLine1());
                ((TextView) getView().findViewById(R.id.reviews_option_sub_name_tv)).setText(option.getTileCaptions().getLine2());

            } else {
                ratingBar.setVisibility(View.GONE);
                getView().findViewById(R.id.latest_reviews_layout).setVisibility(View.GONE);
            }

            WishlistStore wishlistStore = WishlistStore.getInstance(getContext());
            // Wish list entries are keyed by model directory and option id. This lookup only sets
            // the starting icon and label.
            boolean added = wishlistStore.containsItem(modelDirectory,option.getId());
            wishlistIcon.setVisibility(added? View.VISIBLE : View.GONE);
            wishlistText.setText(added? getString(R.string.remove_from_wishlist) : getString(R.string.add_to_wishlist));
            wishlistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store is asked again on each tap rather than reusing the starting value,
                    // so repeated taps alternate between removing and adding.
                    if (WishlistStore.getInstance(getContext()).containsItem(modelDirectory, option.getId())) {
                        wishlistStatus.setText("Removed from Wish List");
                        WishlistStore.getInstance(getContext()).removeItem(modelDirectory,option);
                        wishlistText.setText(getString(R.string.add_to_wishlist));
                        wishlistIcon.setVisibility(View.GONE);
                        if (wishlistListener!=null){
                            wishlistListener.onWishlistItemRemoved(option.getId());
                        }
                    } else {
                        wishlistStatus.setText("Added to Wish List");
                        WishlistStore.getInstance(getContext()).addItem(modelDirectory, option);
                        wishlistText.setText(getString(R.string.remove_from_wishlist));
                        wishlistIcon.setVisibility(View.VISIBLE);
                        if (wishlistListener!=null){
                            wishlistListener.onWishlistItemAdded(option.getId());
                        }
                    }
                    // The status text fades in, and onAnimationEnd then starts the fade-out, which
                    // hides it again.
                    wishlistStatus.startAnimation(fadeIn);
                }
            });

            detailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImage(option.getImages().get(0).getThumb());
                }
            });

            final Advertisement advert = option.getAdvert();
            if (advert!=null){
                UiUtils.loadImage(adImage,advert.getImage().getMid());
                adImage.setVisibility(View.VISIBLE);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() instanceof ResultCallback){
                            ResultCallback listener = (ResultCallback) getActivity();
                            if (listener!=null ){
                                // An advert is forwarded only when its media type is 2 and the
                                // host activity implements ResultCallback. It is sent together
                                // with the option's first thumb caption line; other types do
                                // nothing on tap.
                                if (advert.getMediaType()==2){
                                    listener.onResult(advert,option.getThumbCaptions().getLine1());
                                }
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Both animations share this fragment as their listener, and onAnimationStart and
     * onAnimationEnd tell them apart by comparing with fadeIn.
     */
    private void loadAnimations(){
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeIn.setAnimationListener(this);
        fadeOut.setAnimationListener(this);
    }

    /**
     * A non-null query is appended after a question mark, so a query of page=2 gives the base
     * address followed by ?page=2. The result comes back through onSuccess or onError.
     */
    private void loadReviews(String query){
        String url = reviewsUrl;
        if (query!=null) {
            url += "?"+query;
        }
        ApiClient.sendRequest(getContext(), url, this, new ResultParser());
    }

    public void setWishlistListener(ItemSelectionListener wishlistListener) {
        this.wishlistListener = wishlistListener;
    }

    /**
     * The host activity must implement OnOptionImageListener, because the cast throws otherwise.
     */
    private void openImage(String imgUrl){
        OnOptionImageListener imageListener = (OnOptionImageListener) getActivity();
        if (imageListener!=null){
            imageListener.onImageClicked(imgUrl);
        }

    }

    @Override
    public void onSuccess(Object response) {
        // Responses of any other type are ignored and leave the progress bar as it is.
        if (response instanceof ReviewsResponse){
            progressBar.setVisibility(View.GONE);
            ReviewsResponse responseBody = (ReviewsResponse) response;

            // A latest list without an adapter means this is the first load, so it gets at most
            // three reviews; later page loads only update the pager.
            if (latestReviewsRv.getAdapter() == null) {
                // show at most the three latest reviews
                int latestCount = Math.min(3, responseBody.getReviews().size());
                // For example, five reviews give the first three, two give both, and none gives an
                // empty list.
                latestReviewsRv.setAdapter(new ProductReviewAdapter(responseBody.getReviews().subList(0,latestCount)));
                paginator.setPageData(responseBody);
            } else {
                paginator.setPageData(responseBody);
            }

        }
    }

    @Override
    public void onError(String message) {
        // A failed request only hides the progress bar; the lists and the pager keep whatever they
        // already showed.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the current page, shows progress, scrolls the all-reviews layout back to the top, and
     * then requests the chosen link as the query string.
     */
    @Override
    public void onLinkSelected(String url) {
        paginator.hideContent();
        progressBar.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.all_reviews_layout).scrollTo(0,0);
        loadReviews(url);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (fadeIn.equals(animation)){
            wishlistStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any animation other than fadeIn is taken to be fadeOut, whose end hides the status text.
        if (fadeIn.equals(animation)){
            wishlistStatus.startAnimation(fadeOut);
        }
        else {
            wishlistStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //not used
    }

    public interface OnOptionImageListener{
        void onImageClicked(String url);
    }



}
