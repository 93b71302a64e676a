/*
 * Builds the option groups shown for one scene and keeps each option's selected state in step with
 * the wishlist. loadGroups parses a JSON response into Tour groups and calls renderFeatures, which
 * fills the features layout with a title header and one grid per group, each backed by an
 * OptionGridAdapter. Each group's row view is given the group's id, so updateOptionRow can later
 * find that row's grid and select or deselect an option in its adapter. setScene, setListener and
 * setEventHandler need to run before rendering, because renderFeatures draws nothing without a
 * scene and passes the listener and handler into each new adapter.
 */
package com.obsavik.gotour.util;

import android.app.Activity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.OptionGridAdapter;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.ui.ToggleClickListener;
import com.obsavik.gotour.util2.DebugLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeaturesController implements OptionGridAdapter.OnOptionChangeListener {
    /**
     * loadGroups and clearFeatures replace this with a new list; findOption and renderFeatures
     * read it.
     */
    private List<Tour> groups = new ArrayList<>();
    private Activity activity;
    private RequestManager imageLoader;
    private LinearLayout featuresLayout;
    /**
     * Both are passed into each Tour built by loadGroups; wishlistKey also selects the wishlist in
     * WishlistStore and is handed to each adapter.
     */
    private String tourId, wishlistKey;
    private Scene scene;
    private ResultCallback eventHandler;
    private OptionSelectionListener listener;

    public FeaturesController( Activity activity, String tourId, String wishlistKey ) {
        this.activity = activity;
        this.tourId = tourId;
        this.wishlistKey = wishlistKey;

        // Looked up only once, so the activity's content view must already contain the features
        // view when the controller is built.
        featuresLayout = (LinearLayout) activity.findViewById( R.id.features_view );

        imageLoader = Glide.with(activity);
    }

    public int getSceneId() {
        // Integer.MIN_VALUE marks that no scene is set, so callers can tell it apart from a real
        // id.
        return this.scene == null ? Integer.MIN_VALUE : this.scene.getId();
    }

    /**
     * Finds the group row by the option's group id, which renderFeatures set as the row's view id,
     * then finds the grid inside it; if the option, row or grid is missing, nothing happens.
     */
    public void updateOptionRow( SceneOption option, boolean optionValue ) {
        if( null != option ) {
            LinearLayout linearLayout = (LinearLayout) activity.findViewById( R.id.features_view )
                    .findViewById( option.getOptionGroupId() );
            if( null != linearLayout ) {
                RecyclerView recyclerView = (RecyclerView) linearLayout.findViewById( R.id.features_option_rv );
                if( null != linearLayout && null != recyclerView ) {
                    OptionGridAdapter adapter = (OptionGridAdapter) recyclerView.getAdapter();
                    if( optionValue ) {
                        adapter.select( option );
                    } else {
                        adapter.deselect( option );
                    }
                }
            }
        }
    }

    public void selectOption( int optionId ) {
        SceneOption option = findOption( optionId );
        updateOptionRow( option, true );
    }

    public void deselectOption( int optionId ) {
        SceneOption option = findOption( optionId );
        updateOptionRow( option, false );
    }

    /**
     * Linear search over every group's items that skips entries that are not SceneOption; the
     * first option with a matching id wins. Null means no group holds it, which updateOptionRow
     * treats as nothing to do.
     */
    public SceneOption findOption( int optionId ) {
        if( null != groups && !groups.isEmpty() ) {
            for( Tour group : groups ) {
                List<TourItem> items = group.getItems();
                if( null == items ) {
                    continue;
                }
                Iterator<TourItem> iterator = items.iterator();
                while( iterator.hasNext() ) {
                    TourItem item = iterator.next();
                    if( !(item instanceof SceneOption) ) {
                        continue;
                    }

                    SceneOption option = (SceneOption) item;
                    if( option.getId() == optionId ) {
                        return option;
                    }
                }
            }
        }

        return null;
    }

    public void setListener( OptionSelectionListener listener ) {
        this.listener = listener;
    }

    public void setEventHandler( ResultCallback eventHandler ) {
        this.eventHandler = eventHandler;
    }

    public void setScene( Scene scene ) {
        this.scene = scene;
    }

    /**
     * Expects results.scene to have id, displayName and optionGroups; a missing member makes the
     * call throw after groups has already been emptied.
     */
    public void loadGroups( JsonObject results ) {
        groups = new ArrayList<>();
        JsonObject rootGroup = results.get( "results" ).getAsJsonObject();
        JsonObject sceneObj = rootGroup.get( "scene" ).getAsJsonObject();
        int sceneId = sceneObj.get( "id" ).getAsInt();
        String sceneTitle = sceneObj.get( "displayName" ).getAsString();
        JsonArray optionGroups = sceneObj.get( "optionGroups" ).getAsJsonArray();
        for( int i = 0; i < optionGroups.size(); i++ ) {
            // Each group gets the scene id and title plus the tour id and wishlist key, so three
            // entries in optionGroups give three Tour groups in the same order.
            Tour tourGroup = new Tour( optionGroups.get( i ).getAsJsonObject(), sceneId, sceneTitle, tourId, wishlistKey );
            groups.add( tourGroup );
        }

        // The header comes from the scene set by setScene; the id and title parsed here are used
        // only to build the groups.
        renderFeatures();
    }

    public void clearFeatures() {
        groups = new ArrayList<>();
        // Also hides the layout; renderFeatures makes it visible again.
        featuresLayout.removeAllViews();
        featuresLayout.setVisibility( LinearLayout.GONE );
    }

    public void renderFeatures() {
        // Clearing the layout out..
        if( null != featuresLayout && featuresLayout.getChildCount() > 0 ) {
            featuresLayout.removeAllViews();
            ((NestedScrollView) featuresLayout.getParent()).scrollTo( 0, 0 );
        }
        if( null != scene ) {
            String sceneTitle = scene.getDisplayName();
            if( !TextUtils.isEmpty( sceneTitle ) ) {
                // For a title "Harbor" the header reads "harbor features".
                sceneTitle = sceneTitle.toLowerCase();
            }
            // Set the header
            LayoutInflater inflater = activity.getLayoutInflater();
            FrameLayout frameLayout = (FrameLayout) inflater.inflate( R.layout.scene_title_tv_layout, featuresLayout, false );
            TextView sceneTitleTv = (TextView) frameLayout.findViewById( R.id.scene_title_tv );
            sceneTitleTv.setText( sceneTitle + " features" );
            TextView wishlistTv = (TextView) frameLayout.findViewById( R.id.view_wishlist_tv );
            // The activity itself must implement View.OnClickListener, or this cast throws.
            wishlistTv.setOnClickListener( (View.OnClickListener) activity );
            if( !activity.getResources().getBoolean( R.bool.isTab ) ) {
                // On layouts that are not tablets the wishlist link text is cleared, and the click
                // listener set above stays attached.
                wishlistTv.setText( "" );
            }

            featuresLayout.addView( frameLayout );
            for( Tour tourGroup : groups ) {
                LinearLayout groupView = (LinearLayout) inflater.inflate( R.layout.feature_option_group_layout, featuresLayout, false );
                RecyclerView groupGridView = (RecyclerView) groupView.findViewById( R.id.features_option_rv );

                // The row takes the group id so updateOptionRow can find it with findViewById; if
                // two groups share an id, that lookup finds the first.
                groupView.setId( tourGroup.getId() );
                TextView groupNameTV = (TextView) groupView.findViewById( R.id.feature_group_tv );
                String groupName = tourGroup.getName();
                if( !TextUtils.isEmpty( groupName ) ) {
                    groupNameTV.setText( groupName.toLowerCase() );

                    // The toggle listener is attached only to groups that have a name.
                    FrameLayout groupHeaderFL = (FrameLayout) groupView.findViewById( R.id.feature_group_header_fl );
                    // clicking the group header toggles the group's option grid
                    groupHeaderFL.setOnClickListener( new ToggleClickListener( tourGroup, groupGridView ) );
                }

                // tablets get one more grid column
                int gridSpanCount = 3;
                if( activity.getResources().getBoolean( R.bool.isTab ) ) {
                    gridSpanCount = 4;
                }

                groupGridView.setLayoutManager( new GridLayoutManager( activity, gridSpanCount ));
                // Nested scrolling is turned off so the outer scroll view moves the whole list
                // instead of each grid scrolling on its own.
                groupGridView.setNestedScrollingEnabled( false );
                // Passing this makes onOptionChanged the adapter's change callback.
                groupGridView.setAdapter( new OptionGridAdapter(
                        tourGroup.getItems(),
                        wishlistKey,
                        imageLoader, listener, this,
                        eventHandler ) );
                groupGridView.addItemDecoration( new GridSpacingDecoration(
                        gridSpanCount, 20, false ) );
                groupGridView.setItemAnimator( new DefaultItemAnimator() );
                groupGridView.setHasFixedSize( true );

                featuresLayout.addView( groupView );
            }
            featuresLayout.setVisibility( View.VISIBLE );
            DebugLog.logMessage( "options", "options displayed" );
        }
    }

    @Override
    public void onOptionChanged( SceneOption option ) {
        // An option already in the wishlist is removed and deselected, and any other option is
        // added and selected, so each change flips both the saved state and the grid.
        if( WishlistStore.getInstance( activity ).containsItem( wishlistKey, option.getId() ) ) {
            WishlistStore.getInstance( activity ).removeItem( wishlistKey, option );
            updateOptionRow( option, false );
        } else {
            WishlistStore.getInstance( activity ).addItem( wishlistKey, option );
            updateOptionRow( option, true );
        }
    }
}
