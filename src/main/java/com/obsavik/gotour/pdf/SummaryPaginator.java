/*
 * Splits wish-list options into summary pages that each hold a grid of rows × columns items.
 * Options are first merged into Tour series by option group name and id, in first-seen order. Each
 * series is then placed on the current page using as many rows as its items need, and is cut
 * across pages when fewer rows remain. Each placed piece becomes a TourSnapshot added to a
 * MediaGroup page. All the work runs in the constructor, which calls the listener with the pages
 * before returning.
 */
package com.obsavik.gotour.pdf;

import com.obsavik.gotour.model.MediaGroup;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourSnapshot;

import java.util.ArrayList;
import java.util.List;

public class SummaryPaginator {

    private static final String TAG = SummaryPaginator.class.getSimpleName();
    List<MediaGroup> pages;
    String builderId;
    String modelId;
    int pageIndex    = 0;
    /**
     * The page being filled and the rows already used on it; both change only in placeGroup.
     */
    int rowsFilled = 0;
    private int columns;
    private int rows;
    private PagesListener listener;

    public SummaryPaginator(int rows, int columns, Tour2 tour ,
            List<SceneOption> options, PagesListener listener) {

        this.rows = rows;
        this.columns = columns;
        this.builderId = tour.getModelInfo().getBuilderDirectory();
        this.modelId = tour.getModelInfo().getModelDirectory();

        this.listener = listener;

        layout(options);
    }

    private int itemsForRows(int rows) {
        return (rows * columns);
    }

    private TourSnapshot createGroup(Tour series, int from, int to) {
        TourSnapshot group = new TourSnapshot(series);

        group.setPosition(from);
        group.setCount((to > group.getItems().size()) ? (group.getItems().size() - 1) : to);

        return group;
    }

    private Tour createSeries(SceneOption option) {
        return new Tour(option, builderId, modelId);
    }

    private MediaGroup currentPage() {
        // Reuses the last page while pageIndex points at it; once placeGroup has moved pageIndex
        // past it, a new page is appended. E.g. with 2 pages, pageIndex 1 returns the second page
        // and pageIndex 2 adds a third.
        int lastIndex        = ((pages.isEmpty()) ? 0 : (pages.size()));
        MediaGroup lastPage = null;
        if ((lastIndex != 0) && (pageIndex == --lastIndex))
            lastPage = pages.get(pageIndex);
        else {
            lastPage = new MediaGroup();
            lastPage.setCount(pageIndex);
            pages.add(lastPage);
        }

        return lastPage;
    }

    private void layoutSeries(Tour series, int offset) {
        int itemCount    = (((series.getItems() == null) ? 0 : series.getItems().size()));
        // Example: with rows 4, columns 3 and 2 rows filled, a series of 10 items needs 4 rows;
        // the first 6 items take the 2 empty rows and fill the page, then the remaining 4 items
        // take 2 rows on the next page.
        int rowsForGroup = rowsNeeded(itemCount - offset);
        int emptyRows    = (rows - rowsFilled);

        if (rowsForGroup > emptyRows) {
            int    end       = (itemsForRows(emptyRows) + offset);
            placeGroup(series, emptyRows, offset, end);

            if(end < itemCount)
                layoutSeries(series, end);
        } else
            placeGroup(series, rowsForGroup,offset, series.getItems().size());
    }

    private void placeGroup(Tour series, int rows, int cutFrom, int cutTo) {
        // The rows passed never exceed the empty rows, so rowsFilled reaches rows exactly when the
        // page is full, and the next currentPage call opens a new page.
        rowsFilled += rows;

        final TourSnapshot group = createGroup(series, cutFrom, cutTo);

        currentPage().addItem(group);

        if(rowsFilled == this.rows) {
            rowsFilled = 0;
            pageIndex += 1;
        }
    }

    private void layout(List<SceneOption> options) {

        this.pages = new ArrayList<>();

        for (Tour series : toSeries(options))
              layoutSeries(series, 0);


            listener.onPagesReady(pages);
    }

    private boolean containsSeries(List<Tour> all, SceneOption option) {
        return (findSeries(all, option) != null);
    }

    private int rowsNeeded(int itemCount) {
        // Ceiling of itemCount / columns, but at least one row, even for no items: with 3 columns,
        // 6 items need 2 rows and 7 need 3.
        int lines = 1;

        if (itemCount > columns) {
            if (itemCount % columns == 0)
                lines = (itemCount / columns);
            else if (itemCount % columns > 0)
                lines = (itemCount / columns) + 1;
        }

        return lines;
    }

    private Tour findSeries(List<Tour> all, SceneOption option) {
        if ((all == null) || all.isEmpty()) return null;

        for (Tour series : all) {
            if (series.getName().equals(option.getOptionGroupName()) && (series.getId() == option.getOptionGroupId
                    ())) return series;
        }

        return null;
    }

    private List<Tour> toSeries(List<SceneOption> options) {
        List<Tour> all = new ArrayList<>();

        for (SceneOption option : options) {
            if (containsSeries(all, option))
                addToSeries(all, option);
            else
                all.add(createSeries(option));
        }

        return all;
    }

    private void addToSeries(List<Tour> all, SceneOption option) {
        findSeries(all, option).getItems().add(option);
    }

    public interface PagesListener {
        void onPagesReady(List<MediaGroup> pages);
    }
}
