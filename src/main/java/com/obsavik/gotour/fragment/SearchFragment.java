/*
 * Searches the shared community list by keyword and shows the matches as cards, each holding a
 * grid of model tours, and remembers the last query and its results. The key comes from the
 * fragment arguments. When that key is empty, the fragment instead restores the key saved in
 * PreferenceStore and the result list cached in GotourApp. filterCommunities works on a serialized
 * copy of GotourApp.entries, narrows each community's models and hands the result to showResults,
 * which rebuilds the results container and saves the search. onResume fetches community data only
 * when GotourApp.entries is null or empty, and tapping a model opens TourActivity.
 */
package com.obsavik.gotour.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.adapter.SearchAdapter;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.UiUtils;
import com.obsavik.gotour.model.Builder;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.CommunityList;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.model.Venue;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.BuilderParser;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SearchFragment extends android.support.v4.app.Fragment
        implements SearchAdapter.OnSearchResultListener, ApiCallback {

    private TextView resultsCountView;
    private FrameLayout progressBarLayout;

    /**
     * Looked up through the host activity rather than the fragment's own view. Each showResults
     * call clears it and refills it, and any edit of the query text empties it.
     */
    private LinearLayout resultsContainer;

    private SearchView searchView;
    private ImageView closeButton;

    /**
     * The key is stored under "_search_key" and read back in onViewCreated. A null or empty key
     * makes onViewCreated restore the last search instead of filtering.
     */
    public static SearchFragment newInstance(String searchKey) {

        DebugLog.logObject("SEARCH KEY : " + searchKey);
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("_search_key", searchKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The key and the results are restored independently. The key fills the SearchView only when
     * it is non-empty, and the cached list is shown whenever it exists. Passing false to setQuery
     * fills the text without submitting it.
     */
    private void restoreLastSearch() {
        String lastSearchKey = PreferenceStore.getInstance(getActivity()).getString("last_search_key");

        // The cast is unchecked. In this file, saveLastSearch is the writer of this cache key, and
        // it stores an ArrayList<Community>.
        ArrayList<Community> lastSearchCommunity = (ArrayList<Community>) GotourApp.getCached("_cache_search_VALUE");

        if (!TextUtils.isEmpty(lastSearchKey)) {
            searchView.setIconified(false);
            searchView.setQuery(lastSearchKey, false);
        }

        if (lastSearchCommunity != null) {
            showResults(lastSearchKey, lastSearchCommunity);
        }

    }

    /**
     * The key goes to persistent preferences, while the results go only to the app-level cache.
     * showResults calls this only for non-empty results, so a search that finds nothing keeps the
     * earlier saved search.
     */
    private void saveLastSearch(String searchKey, ArrayList<Community> results) {

        PreferenceStore.getInstance(getActivity())
                .putString("last_search_key", searchKey);

        GotourApp.putCached("_cache_search_VALUE", results);

    }

    /**
     * A community is kept whole when its builder name or community name contains the trimmed,
     * lowercased key. Otherwise it is kept with only the models whose name contains the key. For
     * example, the key " Oak " becomes "oak". A community "Maple Ridge" by "Hill Homes" with
     * models "Oakwood" and "Pine" is then kept with just "Oakwood".
     */
    private void filterCommunities(final String keyword) {

        String searchKey = keyword.trim();

        // Matching communities get setModelTours called on them. Working on a copy leaves
        // GotourApp.entries whole for later searches.
        ArrayList<Community> searchEntries = deepCopy(GotourApp.entries);

        ArrayList<Community> results = new ArrayList<>();

        String buildername;
        String communityname;
        ArrayList<TourItem> models;

        for (Community i : searchEntries) {

            searchKey = searchKey.toLowerCase();

            buildername = i.getBuilderName().toLowerCase();
            communityname = i.getCommunityName().toLowerCase();

            if ((!buildername.contains(searchKey)) &&
                    (!communityname.contains(searchKey))) {

                // Each community gets a fresh list, so narrowing one community never changes
                // another.
                models = new ArrayList<>();

                for (TourItem j : i.getModelTours()) {
                    // The cast assumes every TourItem in a community's model list is a Builder.
                    Builder builder = (Builder) j;
                    String model = builder.getName().toLowerCase();

                    if (model.contains(searchKey)) {
                        models.add(builder);
                    }
                }

                // A community with neither a name match nor a model match is dropped.
                if (models.size() > 0) {
                    i.setModelTours(models);
                    results.add(i);

                }

            } else {
                results.add(i);
            }
        }
        // Resets the counter that showResults increments for each card, so view ids start again at
        // 1 for each filtered search.
        GotourApp.nextViewId = 1;

        // The count sums the remaining models, not the communities. Two communities left with 3
        // models and 1 model show "4 results matching 'oak'", using the trimmed, lowercased key.
        int resultscount = 0;
        for (Community i : results) {
            resultscount += i.getModelTours().size();
        }

        progressBarLayout.setVisibility(View.GONE);

        showResults(searchKey, results);

        resultsCountView.setText(resultscount + " results matching '" + searchKey + "'");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View searchFrgLayout = inflater.inflate(R.layout.fragment_search, container, false);
        return searchFrgLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBarLayout = (FrameLayout) view.findViewById(R.id.progress_bar_layout);

        searchView = (SearchView) view.findViewById(R.id.search_fragment_search);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView)
                searchView.findViewById(R.id.search_src_text);
        searchTextView.setTypeface(Typeface.SANS_SERIF);

        resultsCountView = (TextView) view.findViewById(R.id.search_results_count_tv);
        // Like the close button below, this view comes from the activity's layout, not the one
        // inflated in onCreateView.
        resultsContainer = (LinearLayout) getActivity().findViewById(R.id.search_results);

        closeButton = (ImageView) getActivity().findViewById(R.id.search_fragment_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes only this fragment, with the slide animations, and leaves the
                // host activity in place.
                getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_up, R.anim.anim_down)
                    .remove(SearchFragment.this)
                    .commit();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        String searchKey = getArguments().getString("_search_key");

        // A key passed in the arguments wins over the saved search, which is restored only when no
        // key was given.
        if (!TextUtils.isEmpty(searchKey)) {
            searchView.setIconified(false);
            searchView.setQuery(searchKey, false);
            filterCommunities(searchKey);
        } else {
            restoreLastSearch();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                searchView.clearFocus();
                progressBarLayout.setVisibility(View.VISIBLE);

                // The 100 ms delay lets the frame showing the progress overlay be drawn before
                // filterCommunities runs on the main thread and hides it again.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterCommunities(query);
                    }
                }, 100L);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            // Any edit clears the count and the cards, so results appear only for a submitted
            // query.
            @Override
            public boolean onQueryTextChange(String newText) {
                resultsCountView.setText("");
                resultsContainer.removeAllViews();
                progressBarLayout.setVisibility(View.GONE);
                return false;
            }
        });

    }


    @Override
    public void onResume() {
        fetchCommunities();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideKeyboard(searchView);
    }

    /**
     * Network data is requested only when GotourApp.entries is null or empty. The request starts
     * bandwidth sampling, is parsed by BuilderParser and reports back to this fragment. The
     * progress overlay stays up until onSuccess or onError hides it.
     */
    private void fetchCommunities() {

        if (GotourApp.entries != null && !GotourApp.entries.isEmpty()) {

            DebugLog.logObject("Core data existed..");
        } else {

            progressBarLayout.setVisibility(View.VISIBLE);
            DeviceBandwidthSampler.getInstance().startSampling();

            DebugLog.logObject("FETCH COMMUNITIES");
            ApiClient.sendRequest(getContext(),
                    "https://api.tours.example/v1.0/main/builders/communities/models",
                    this,
                    new BuilderParser());

        }
    }

    /**
     * Records "builderDirectory/modelDirectory" for analytics, then opens TourActivity with both
     * directories as extras.
     */
    @Override
    public void onResultSelected(Builder item, String from) {
        String attr = item.getBuilderDirectory() + "/" + item.getModelDirectory();

        AnalyticsTracker.getInstance(getContext()).trackMainApp(attr);

        Intent intent = new Intent(getActivity(), TourActivity.class);
        intent.putExtra("builderDirectory", item.getBuilderDirectory());
        intent.putExtra("modelDirectory", item.getModelDirectory());

        startActivity(intent);
    }

    /**
     * Only a CommunityList result hides the progress overlay, and other result types leave it as
     * it is. The data itself is not stored here.
     */
    @Override
    public void onSuccess(Object item) {
        if (item instanceof CommunityList) {

            progressBarLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Produces "City, State" when both parts are non-empty, otherwise whichever part is present,
     * otherwise "". For example, city "Austin" with an empty state gives "Austin", and a null
     * venue gives "".
     */
    private String formatLocation(Venue venue) {

        String location = "";

        if (venue != null) {
            if (venue.getCity() != null && !venue.getCity().isEmpty() &&
                    venue.getState() != null && !venue.getState().isEmpty()) {
                location = venue.getCity() + ", " + venue.getState();
            } else if (venue.getCity() != null && !venue.getCity().isEmpty()) {
                location = venue.getCity();
            } else if (venue.getState() != null && !venue.getState().isEmpty()) {
                location = venue.getState();
            }
        }

        return location;
    }

    /**
     * Hides the progress overlay, clears the old cards and saves non-empty results. It then
     * inflates one card per community, showing its name, its location in upper case and a grid of
     * its models.
     */
    public void showResults(String keyword, ArrayList<Community> data) {

        progressBarLayout.setVisibility(View.GONE);

        int childrenCount = (resultsContainer == null) ? 0 :
                resultsContainer.getChildCount();
        if (childrenCount > 0) {
            resultsContainer.removeAllViews();
        }

        if (data != null && !data.isEmpty()) {
            saveLastSearch(keyword, data);
        }

        for (Community i : data) {

            LinearLayout searchCommunityLayout = (LinearLayout)
                    getActivity().getLayoutInflater().inflate(
                            R.layout.search_community_layout, resultsContainer, false);

            // Each card gets its id from the app-wide counter, which increases by one per card.
            searchCommunityLayout.setId(GotourApp.nextViewId++);
            searchCommunityLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView name = (TextView) searchCommunityLayout
                    .findViewById(R.id.search_community_name_tv);

            // The community name is shown in lower case. When it is empty, the layout's default
            // text stays.
            String searchKey = i.getCommunityName();
            if (!TextUtils.isEmpty(searchKey)) {
                searchKey = searchKey.toLowerCase();
                name.setText(searchKey);
            }

            TextView location = (TextView) searchCommunityLayout
                    .findViewById(R.id.search_community_location_tv);
            location.setText(formatLocation(i.getAddress()).toUpperCase());
            int spanCount;
            // Uses 3 columns on layouts flagged as tablet and 2 otherwise. The same spanCount goes
            // to the spacing decoration so the gaps match the columns.
            if (getResources().getBoolean(R.bool.isTab)) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }

            RecyclerView communitysModels = (RecyclerView) searchCommunityLayout
                    .findViewById(R.id.search_models_rv);
            communitysModels.setLayoutManager(
                    new GridLayoutManager(getActivity(), spanCount));
            // Turning off nested scrolling keeps the grid from scrolling on its own inside the
            // results list.
            communitysModels.setNestedScrollingEnabled(false);
            // The adapter is given this fragment as its listener, so taps on a model reach
            // onResultSelected.
            communitysModels.setAdapter(new SearchAdapter(i.getModelTours(), this));

            communitysModels.addItemDecoration(new GridSpacingDecoration(spanCount, 10, false));
            resultsContainer.addView(searchCommunityLayout);
        }
    }

    /**
     * Shows the failure message in a snackbar anchored on the progress layout, then hides the
     * overlay.
     */
    @Override
    public void onError(String message) {
        UiUtils.showSnackbar(progressBarLayout, message);
        progressBarLayout.setVisibility(View.GONE);
    }

    // Serialization round-trip gives an independent copy that filtering can modify
    @SuppressWarnings("unchecked")
    private ArrayList<Community> deepCopy(ArrayList<Community> data) {

        // Returns null when writing or reading fails, and logs the exception message. The round
        // trip requires Community and everything it holds to be Serializable.
        ArrayList<Community> copy = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(data);
            oos.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
            // everything written.
            oos.close();
            bos.close();
            byte[] byteData = bos.toByteArray();

            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
            copy = (ArrayList<Community>) new ObjectInputStream(bais).readObject();
        } catch (Exception e) {
            DebugLog.logObject(e.getMessage());
        }

        return copy;
    }

}
