/*
 * Draws one wish-list summary page for the PDF. start inflates the header layout into the parent
 * container; render then begins adding the page's option groups one at a time, each with its scene
 * name, group name and a grid of option images. A group is finished when its adapter reports every
 * image loaded, or at once when it has no items; that advances groupIndex and posts the next
 * group. After the last group, the page is written through writePageLater, which is inherited
 * along with rootView, callback, bindViews and bindHeader.
 */
package com.obsavik.gotour.pdf;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.WishlistSummaryAdapter;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.model.MediaGroup;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourSnapshot;
import com.obsavik.gotour.util2.ImageLoadCallback;

import java.io.File;
import java.util.List;

/**
 * Wish list summary page: the option groups of one summary page, listed per scene.
 **/
public class WishListSummaryPage extends BasePdfPage {

    private static final String TAG = WishListSummaryPage.class.getSimpleName();
    /**
     * Set by start and used only when the finished page is written.
     */
    PdfDocument.PageInfo pageInfo;
    private Context          context;
    private ViewGroup        parent;
    private View             summaryView;
    private LinearLayout     contentLayout;
    private PdfDocument      document;
    private List<TourSnapshot> groups;
    /**
     * Index of the group to add next; advanced only after all of a group's images have loaded.
     */
    private int              groupIndex   = 0;
    private String           modelName;
    private File             outputFile;
    private String           builderId;
    private String modelId;

    public WishListSummaryPage(ViewGroup parent, PdfDocument document, File outputFile, Tour2 mainData, PageListener
            listener) {
        this.outputFile = outputFile;
        modelName = mainData.getModelInfo().getModelName();
        builderId = mainData.getModelInfo().getBuilderDirectory();
        this.modelId =  mainData.getModelInfo().getModelDirectory();

        context = parent.getContext();
        this.parent = parent;
        this.document = document;

        // Kept in the inherited callback field; this class never calls it itself.
        this.callback = listener;

    }

    private void addOptionGroup(TourSnapshot group) {
        LayoutInflater inflateManager = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        View groupView = inflateManager.inflate(R.layout.pdf_option_group_layout, contentLayout, false);


        // get Views
        AutoResizeTextView sceneNameText = (AutoResizeTextView) groupView.findViewById
                (R.id.scene_name_tv);

        AutoResizeTextView optionGroupText = (AutoResizeTextView) groupView.findViewById
                (R.id.option_group_tv);

        RecyclerView recyclerView = (RecyclerView) groupView.findViewById(R.id.scene_option_rv);

        // Uses the column count BrochureCreator gave SummaryPaginator, so a group spans the rows
        // the paginator reserved for it.
        int columns = parent.getResources().getInteger(R.integer.pdf_wish_list_summary_column);

        recyclerView.setLayoutManager(new GridLayoutManager(context,columns));

        // build content
        String groupName = group.getName();

        if (!TextUtils.isEmpty(groupName)) optionGroupText.setText(groupName.toUpperCase());

        String sceneName = group.getSceneName();

        // The scene name is shown lowercased; an empty one leaves the view's default text.
        if (!TextUtils.isEmpty(sceneName)) sceneNameText.setText(sceneName.toLowerCase());

        optionGroupText.setText(group.getName());

        contentLayout.addView(groupView);

        // Counts loaded images; the group is done once the count reaches the item count.
        final List items = group.getItems();
        WishlistSummaryAdapter adapter = new WishlistSummaryAdapter(modelId,builderId, group.getItems(), new ImageLoadCallback() {
            int loaded = 0;
            @Override
            public void onImageReady(ImageView view) {
                loaded++;

               // Each image view reported counts once; e.g. a group of 4 items advances after the
               // fourth report.
               if(loaded == items.size())
                   onGroupImagesLoaded();
            }
        });

        recyclerView.setAdapter(adapter);

        // A group with no items gets no image callback, so it is done now.
        if (adapter.getItemCount() == 0) onGroupImagesLoaded();
    }

    private void addWishListHeader() {

        summaryView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pdf_wishlist_summary_layout, null, false);

        // Inflated without a parent, then attached to the page container passed in.
        parent.addView(summaryView);

        bindViews(summaryView);

        contentLayout = (LinearLayout) summaryView.findViewById(R.id.vertical_content_layout);

        // The logo path carries builderId, so each builder has its own header icon.
        String iconUrl = String.format("https://www.brochure-host.example/%s/images/logo.png", builderId);

        bindHeader("Wish list",modelName, iconUrl, true);
    }

    /**
     * Groups are added one at a time; the next is added only after every image of the current one
     * has loaded, and after the current layout pass (cached images arrive during it).
     */
    private void onGroupImagesLoaded() {
        // Advances before posting, so the posted call adds the following group or, past the end,
        // writes the page.
        groupIndex++;

        rootView.post(new Runnable() {
            @Override
            public void run() {
                renderNextGroup();
            }
        });
    }

    private void renderNextGroup() {
        // With no groups at all, the first call goes straight to writing the page.
        if(groupIndex < groups.size())
            addOptionGroup(groups.get(groupIndex));
        else
            writePageLater(parent, document, pageInfo, outputFile, modelName);

    }

    @Override
    void render() {
        renderNextGroup();
    }

    public void start(PdfDocument.PageInfo pageInfo, MediaGroup wishListPage) {
        this.pageInfo = pageInfo;

        // Each item of the summary page is one TourSnapshot, a slice of a series placed by
        // SummaryPaginator.
        groups = wishListPage.getItems();

        addWishListHeader();
    }
}
