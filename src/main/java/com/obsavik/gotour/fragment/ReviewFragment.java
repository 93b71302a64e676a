/*
 * Shows a builder's review page with an overall rating, a per-star breakdown, attribute stars, a
 * sortable paged list of customer reviews, an auto-rotating awards pager, a testimonial carousel
 * and a footer. onViewCreated binds the views and then either requests the rating overview or,
 * when GotourApp.ratings already holds one, renders straight from it. Every network reply returns
 * through onSuccess, which branches on the result type. A ProductRatings fills the header and
 * starts the first review page. A PromotionPage binds the paginator, and any other object is read
 * as the JSON for awards, carousel and footer. Sort choices and page links both go through
 * fetchReviews, so each new page replaces the list through that same callback.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.adapter.SectionPagerAdapter;
import com.obsavik.gotour.adapter.PopupOptionAdapter;
import com.obsavik.gotour.adapter.TestimonialAdapter;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.customview.CustomProgress;
import com.obsavik.gotour.customview.ItemPager;
import com.obsavik.gotour.customview.SortPopup;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.model.Award;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.RatingBucket;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.PromotionPage;
import com.obsavik.gotour.model.Testimonial;
import com.obsavik.gotour.model.VideoModel;
import com.obsavik.gotour.model.MapMarker;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.ListingParser;
import com.obsavik.gotour.parser.RatingParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback for every request it sends and as listener for the sort popup,
 * testimonial list and paginator, so all user actions and replies meet in this one object.
 */
public class ReviewFragment extends android.support.v4.app.Fragment implements PopupOptionAdapter.OnIndexSelectedListener, TestimonialAdapter.OnTestimonialListener, ItemPager.OnPageLinkSelectedListener, ApiCallback {

    private ProgressBar progressBar;
    private LinearLayout reviewBody;
    private TextView builderNameView, ratingsFooter, overallRatingTitle, sortTitle, promiseLabel;
    private RatingBar overallRatingBar;
    private LayoutInflater inflater;
    private LinearLayout ratingsHolder, otherRatingsLayout, paginationLayout, sortLayout;
    private RecyclerView customerReviewList;
    private RelativeLayout customerReviewLabelLayout;
    private android.support.v4.view.ViewPager awardsPager;
    private RecyclerView testimonialList;
    private SortPopup sortController;
    private NestedScrollView scrollView;

    /**
     * Bound to the looper of the thread that creates the fragment; it only carries
     * autoScrollRunnable, which onDestroyView removes.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollRunnable;
    private ItemPager reviewPaginator;

    /**
     * Stays false until the JSON branch of onSuccess runs; while false, each review page reply
     * sends the ratings JSON request again.
     */
    private boolean resultsLoaded = false;
    private String builderDirectory, builderName, modelDirectory;
    /**
     * Index last passed to sortReviews; onSuccess uses it to pick the sortTitle label and passes
     * it to the paginator with each page.
     */
    private int sortIndex;

    /**
     * The three strings travel in the argument bundle so they survive fragment recreation;
     * onViewCreated reads them back under the same keys.
     */
    public static ReviewFragment newInstance(String builderDirectory, String modelDirectory, String builderName) {
        ReviewFragment reviewFragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putString("builderDirectory", builderDirectory);
        args.putString("modelDirectory", modelDirectory);
        args.putString("builderName", builderName);
        reviewFragment.setArguments(args);
        return reviewFragment;
    }

    /**
     * Runs with the shared ratings already present: it requests the first page (index 0) and then
     * fills header, breakdown and attribute views from GotourApp.ratings.
     */
    private void showCachedOverview() {

        // Index 0 maps to key date with order -1 in sortReviews, so the first page requested uses
        // that order.
        sortReviews(0);
        showBuilderName();
        ProductRatings overview = GotourApp.ratings;
        showOverallRating(overview);
        showRatingBreakdown(overview);
        showOtherRatings(overview);

    }

    private void showOverallRating(ProductRatings overview) {
        overallRatingBar.setRating((float) overview.getAverage());
    }

    /**
     * Reads results.ratings.footer, which has to be present; an empty string leaves the view's
     * existing text, any other value is rendered as HTML.
     */
    private void showFooter(JsonObject resultObj) {
        String footer = resultObj.get("ratings").getAsJsonObject().get("footer").getAsString();
        if (!TextUtils.isEmpty(footer)) {
            ratingsFooter.setText(Html.fromHtml(footer));
        }
    }

    /**
     * Only the first post happens here; after that the runnable reposts itself.
     */
    private void scheduleAutoScroll() {
        handler.postDelayed(autoScrollRunnable, 3000L);
    }

    private void showBuilderName() {
        builderNameView.setText(builderName);
    }

    /**
     * Appends one inflated row per bucket to ratingsHolder, labelled with the bucket percentage as
     * a star value and its count in brackets; the bar length is the bucket's share of
     * getReviewCount, truncated to a whole percent.
     */
    private void showRatingBreakdown(ProductRatings overview) {
        int totalFrequency = overview.getReviewCount();
        for (RatingBucket ratingBucket : overview.getBuckets()) {
            overallRatingTitle.setText(overview.getHeadline());
            LinearLayout ratingItemLayout = (LinearLayout) inflater.inflate(R.layout.rating_item_layout, ratingsHolder, false);

            TextView ratingValueText = (TextView) ratingItemLayout.findViewById(R.id.rating_value_text_tv);
            TextView ratingValue = (TextView) ratingItemLayout.findViewById(R.id.rating_value_tv);
            int frequency = ratingBucket.getCount();
            ratingValueText.setText((int) ratingBucket.getPercentage() + " Stars");

            CustomProgress percentageView = (CustomProgress) ratingItemLayout.findViewById(R.id.percentage_view);

            // A bucket with no reviews, or an overview with a zero total, skips
            // setMaximumPercentage, which also avoids dividing by zero.
            if (frequency > 0 && totalFrequency > 0) {

                // Example: 50 of 200 gives 25, so the bar maximum is 0.25; 3 of 400 gives 0.75,
                // which truncates to 0 and is raised to 1 below so a non-empty bucket still shows
                // a sliver.
                float percentageF = (int) (((float) frequency * 100) / totalFrequency);
                if (percentageF == 0) {
                    percentageF = 1.0f;
                }

                float floatValue = percentageF / 100f;
                percentageView.setMaximumPercentage(floatValue);
                DebugLog.logObject("Frequency: " + frequency + " Total Frequency: " + totalFrequency + " Percentage: " + floatValue);

            }


            ratingValue.setText("(" + frequency + ")");
            ratingsHolder.addView(ratingItemLayout);

        }
    }

    /**
     * Builds Awards from ratings.awards, rewriting each image's URLs with the builder and model
     * directories, and hands them to awardsPager. A missing, null or empty array returns before
     * any adapter is set, so the rotation is never started.
     */
    private void showAwards(JsonObject resultObj) {

        if (resultObj.has("ratings")) {
            JsonObject resultObject = resultObj.get("ratings").getAsJsonObject();
            List<Award> awards = new ArrayList<>();
            JsonArray awardsArrayObj = null;

            if (resultObject.has("awards")) {
                awardsArrayObj = resultObject.get("awards").getAsJsonArray();
            }


            if (awardsArrayObj == null || awardsArrayObj.isJsonNull() || awardsArrayObj.size() == 0) {
                return;
            }

            for (JsonElement awardsEle : awardsArrayObj) {

                Award award = new Award();
                JsonObject awardObj = awardsEle.getAsJsonObject();
                award.setYear(awardObj.get("year").getAsString());
                award.setContent(awardObj.get("html").getAsString());
                // Entries without an image key are left out of the pager.
                if (awardObj.has("image")) {
                    JsonObject imageObject = awardObj.get("image").isJsonNull() ? null : awardObj.get("image").getAsJsonObject();
                    if (imageObject == null || imageObject.isJsonNull()) {
                        return;
                    }

                    award.setModelImage(new ModelImage(imageObject));
                    ApiUrls.updateReviewUrls(award.getImage(), builderDirectory, modelDirectory);

                    awards.add(award);

                }


            }

            SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager(), awards);
            awardsPager.setAdapter(adapter);
            // Rotation starts only after the adapter exists, since the runnable reads
            // getAdapter().getCount().
            scheduleAutoScroll();

        }
    }

    /**
     * Adds one row per attribute, showing its title and star value, to otherRatingsLayout.
     */
    private void showOtherRatings(ProductRatings overview) {
        // The parser sets attributes only when the overview lists some.
        if (overview.getAttributes() == null) {
            return;
        }
        for (MapMarker attribute : overview.getAttributes()) {

            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.other_rating_item_layout, otherRatingsLayout, false);
            TextView otherRatingText = (TextView) layout.findViewById(R.id.other_rating_text_tv);
            StarRatingView otherRatingBar = (StarRatingView) layout.findViewById(R.id.other_rating_bar);
            otherRatingText.setText(attribute.getTitle());
            otherRatingBar.setRating(attribute.getStars());
            otherRatingsLayout.addView(layout);

        }
    }

    /**
     * Turns ratings.carousel entries into Testimonials for testimonialList, with this fragment as
     * the selection listener. Each entry needs a title and an image object, while video encodings
     * are optional. A missing, null or empty carousel returns with no adapter set.
     */
    private void showCarousel(JsonObject resultObject) {

        if (resultObject.has("ratings")) {
            JsonObject resultObj = resultObject.get("ratings").getAsJsonObject();
            List<Testimonial> testimonials = new ArrayList<>();
            JsonArray testimonialsArray = null;
            if (resultObj.has("carousel")) {
                testimonialsArray = resultObj.get("carousel").getAsJsonArray();
            }

            if (testimonialsArray == null || testimonialsArray.isJsonNull() || testimonialsArray.size() == 0) {
                return;
            }

            for (JsonElement testimonialsEle : testimonialsArray) {

                JsonObject testimonialObj = testimonialsEle.getAsJsonObject();
                Testimonial testimonial = new Testimonial();
                testimonial.setTitle(testimonialObj.get("title").getAsString());
                testimonial.setImage(new ModelImage(testimonialObj.get("image").getAsJsonObject()));
                ApiUrls.updateReviewUrls(testimonial.getImage(), builderDirectory, modelDirectory);

                if (testimonialObj.has("video")) {
                    JsonObject videoObj = testimonialObj.get("video").getAsJsonObject();
                    testimonial.setEntries(parseEncodings(videoObj));
                }
                testimonials.add(testimonial);
            }

            TestimonialAdapter testimonialAdapter = new TestimonialAdapter(testimonials, this);
            testimonialList.setAdapter(testimonialAdapter);

        }

    }

    /**
     * Sort choices and page links both end here; the page is parsed with ListingParser and
     * delivered to this fragment's onSuccess.
     */
    private void fetchReviews(String builderModelSurvey) {
        ApiClient.sendRequest(getContext(), builderModelSurvey, this, new ListingParser(), true);
    }


    /**
     * Wraps each element of the required encodings array in a VideoModel in array order; an empty
     * array yields an empty list.
     */
    private List<VideoModel> parseEncodings(JsonObject videoObj) {

        JsonArray encodingsArray = videoObj.get("encodings").getAsJsonArray();
        List<VideoModel> videoModels = new ArrayList<>();

        for (JsonElement encodingsEle : encodingsArray) {
            VideoModel videoModel = new VideoModel(encodingsEle.getAsJsonObject());
            videoModels.add(videoModel);
        }

        return videoModels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments set in newInstance are required here; a fragment created without them fails on
        // getArguments().
        builderDirectory = getArguments().getString("builderDirectory");
        modelDirectory = getArguments().getString("modelDirectory");
        builderName = getArguments().getString("builderName");
        // Kept for the rating rows inflated later in showRatingBreakdown and showOtherRatings.
        inflater = getActivity().getLayoutInflater();
        reviewBody = (LinearLayout) view.findViewById(R.id.review_body);
        builderNameView = (TextView) view.findViewById(R.id.builder_name_tv);
        overallRatingBar = (RatingBar) view.findViewById(R.id.overall_rating_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        ratingsHolder = (LinearLayout) view.findViewById(R.id.ratings_holder_layout);
        overallRatingTitle = (TextView) view.findViewById(R.id.overall_rating_title_tv);
        ratingsFooter = (TextView) view.findViewById(R.id.ratings_footer_tv);
        otherRatingsLayout = (LinearLayout) view.findViewById(R.id.other_ratings_layout);
        customerReviewList = (RecyclerView) view.findViewById(R.id.customer_review_rv);
        customerReviewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the review list moves with scrollView instead of scrolling on
        // its own.
        customerReviewList.setNestedScrollingEnabled(false);
        awardsPager = (android.support.v4.view.ViewPager) view.findViewById(R.id.awards_viewpager);
        testimonialList = (RecyclerView) view.findViewById(R.id.testimonial_rv);
        paginationLayout = (LinearLayout) view.findViewById(R.id.review_pagination_controller_linear_layout);
        sortTitle = (TextView) view.findViewById(R.id.sort_title_tv);
        sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
        promiseLabel = (TextView) view.findViewById(R.id.avid_promise_tv);
        scrollView = (NestedScrollView) view.findViewById(R.id.review_fragment_scroll);
        customerReviewLabelLayout = (RelativeLayout) view.findViewById(R.id.customer_review_label_layout);
        // Tablets (R.bool.isTab) stack testimonials vertically; phones get a horizontal strip.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager manager;
        if (getActivity().getResources().getBoolean(R.bool.isTab)) {
            manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        } else {
            manager = linearLayoutManager;
        }
        testimonialList.setLayoutManager(manager);
        if (getActivity().getResources().getBoolean(R.bool.isTab)) {
            sortTitle.setVisibility(View.VISIBLE);
        }
        // Choices made in the popup come back through onIndexSelected.
        sortController = new SortPopup(sortLayout, this);
        progressBar.setVisibility(View.VISIBLE);
        // Advances the awards pager and reschedules itself.
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {

                int currentItem = awardsPager.getCurrentItem();
                // On the last award the index resets to -1 so the next step selects item 0.
                if (awardsPager.getAdapter().getCount() == currentItem + 1) {
                    currentItem = -1;
                }
                awardsPager.setCurrentItem(currentItem + 1);
                // Reposts itself every 3000 ms until onDestroyView removes it.
                handler.postDelayed(autoScrollRunnable, 3000);

            }
        };
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortController.show();
            }
        });
        promiseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity has to implement PromiseListener for this cast to succeed; the
                // null check covers only a detached fragment.
                PromiseListener promiseListener = (PromiseListener) getActivity();
                if(promiseListener != null){
                    promiseListener.onPromiseClicked();
                }
            }
        });
        // Page links picked in paginationLayout return through onLinkSelected.
        reviewPaginator = new ItemPager(customerReviewList, null, paginationLayout);
        reviewPaginator.setPageListener(this);

        // The overview is cached app-wide, so it is requested only while GotourApp.ratings is
        // null; onSuccess stores the reply and renders it through showCachedOverview.
        if (GotourApp.ratings == null) {
            String modelImageUrl = ApiUrls.findPublicReviewId(builderDirectory);
            ApiClient.sendRequest(getContext(), String.format("https://api.reviews-service.example/v1.0/reviews/%s/overview", modelImageUrl), this, new RatingParser(), true);
        } else {
            showCachedOverview();
        }

        // Records a ratings view keyed by builderDirectory/modelDirectory.
        AnalyticsTracker.getInstance(getContext()).trackRatings(builderDirectory+"/"+modelDirectory);

    }

    @Override
    public void onDestroyView() {
        // Removing the callback first keeps the runnable from touching awardsPager after the view
        // is gone.
        handler.removeCallbacks(autoScrollRunnable);
        super.onDestroyView();
    }

    @Override
    public void onTestimonialSelected(Testimonial entry) {
        if(getActivity() instanceof TestimonialAdapter.OnTestimonialListener){
            ((TestimonialAdapter.OnTestimonialListener)getActivity()).onTestimonialSelected(entry);
        }

    }

    @Override
    public void onSuccess(Object object) {

        if (object instanceof ProductRatings) {
            // Stored before rendering so that later review fragments find it and skip the overview
            // request.
            GotourApp.ratings = (ProductRatings) object;
            showCachedOverview();

        } else if (object instanceof PromotionPage) {

            // The ratings JSON is requested only after review pages start to arrive.
            if (!resultsLoaded) {
                DebugLog.logObject("FETCH REVIEWS");
                String builderModelSurvey = String.format("https://api.showcase-service.example/v1.0/tours/builders/%s/models/%s/ratings", builderDirectory, modelDirectory);
                // Sent without a parser; the final branch below casts whatever reaches it to
                // JsonObject.
                ApiClient.sendRequest(getContext(), builderModelSurvey, this, null);
            }

            sortTitle.setText(SortPopup.sortOptions.get(sortIndex));

            PromotionPage surveyPage = (PromotionPage) object;
            // Binds total count, sort index, items and pagination, then redraws and scrolls to the
            // review label so the new page is in view.
            reviewPaginator.bind(surveyPage.getCount(), sortIndex, surveyPage.getPromotions(), surveyPage.getPagination());
            reviewPaginator.refreshAdapter();
            scrollView.smoothScrollTo(0, customerReviewLabelLayout.getTop());


        } else {
            // The body stays hidden behind the progress bar until this JSON reply arrives, even if
            // the header and reviews are already filled.
            resultsLoaded = true;
            progressBar.setVisibility(View.GONE);
            reviewBody.setVisibility(View.VISIBLE);
            JsonObject resultObject = (JsonObject) object;
            if (resultObject != null) {

                // Awards, carousel and footer all read from the results object.
                resultObject = resultObject.get("results").getAsJsonObject();

                showAwards(resultObject);
                showCarousel(resultObject);
                showFooter(resultObject);

            }


        }

    }

    @Override
    public void onIndexSelected(int index) {
        sortController.selectOption(index);
        scrollView.smoothScrollTo(0, customerReviewLabelLayout.getTop());
        reviewPaginator.hideContent();
        sortReviews(index);
    }

    @Override
    public void onError(String message) {
        final ConfirmDialog dialog = ConfirmDialog.newInstance("Error", message, null);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                FragmentStackActivity stackActivity = (FragmentStackActivity) getActivity();
                if (stackActivity != null) {
                    dialog.dismiss();
                    stackActivity.popBackStack();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.show(getFragmentManager(), "_alert");
    }

    @Override
    public void onLinkSelected(String builderModelSurvey) {

        scrollView.smoothScrollTo(0, customerReviewLabelLayout.getTop());
        reviewPaginator.hideContent();
        fetchReviews(builderModelSurvey);
    }

    /**
     * Maps a sort index to a key and an order. Example: index 3 gives stars with order 1, and an
     * index outside 0 to 4 keeps the defaults, date with order -1.
     */
    public void sortReviews(int index) {
        String key = "date";
        int order = -1;

        switch (index) {
            case 0:
                key = "date";
                order = -1;
                break;
            case 1:
                key = "date";
                order = 1;
                break;
            case 2:
                key = "stars";
                order = -1;
                break;
            case 3:
                key = "stars";
                order = 1;
                break;
            case 4:
                key = "development";
                order = 1;
                break;

        }

        sortIndex = index;
        String modelImageUrl = ApiUrls.findPublicReviewId(builderDirectory);
        // The item offset comes from the paginator for this index and is passed into the survey
        // URL.
        fetchReviews(ApiUrls.buildSurveyUrl(modelImageUrl, reviewPaginator.getItemOffset(index), key, order));

    }

    /**
     * Host activities implement this to react to taps on promiseLabel.
     */
    public interface PromiseListener{
        void onPromiseClicked();
    }
}
