/*
 * Lists a community's model tours in a single horizontally scrolling row. When one is chosen, it
 * records an analytics event and starts TourActivity with that model's builder and model
 * directories. The "community" Serializable argument must be present, because onCreateView reads
 * it without a check.
 */
package com.obsavik.gotour.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.adapter.SearchAdapter;
import com.obsavik.gotour.adapter.SearchResultAdapter;
import com.obsavik.gotour.model.Builder;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.util.AnalyticsTracker;

public class ModelFragment extends Fragment implements SearchAdapter.OnSearchResultListener {

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_model, container, false);
    Bundle args = getArguments();
    Community community = (Community) args.getSerializable("community");
    RecyclerView modelsResultView = (RecyclerView) view.findViewById(R.id.map_models_rv);
    // One span laid out horizontally gives a single row that scrolls sideways.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL,
        false);
    modelsResultView.setLayoutManager(layoutManager);
    // This fragment is passed as the listener that receives onResultSelected.
    SearchResultAdapter adapter = new SearchResultAdapter(community.getModelTours(), this);
    modelsResultView.setAdapter(adapter);
    return view;
  }


  @Override
  public void onResultSelected(Builder builder, String name) {

    String builderDirectory = builder.getBuilderDirectory();
    String modelDirectory = builder.getModelDirectory();
    String categoryName = builderDirectory + "/" + modelDirectory;
    AnalyticsTracker.getInstance(getContext()).trackMainApp(categoryName);


    Intent splashActivityIntent = new Intent(getActivity(), TourActivity.class);
    splashActivityIntent.putExtra("builderDirectory", builder.getBuilderDirectory());
    splashActivityIntent.putExtra("modelDirectory", builder.getModelDirectory());
    startActivity(splashActivityIntent);
  }
}
