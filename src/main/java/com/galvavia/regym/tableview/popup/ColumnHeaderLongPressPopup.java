/*
 * Shows a popup menu anchored to a column header that offers jumping to that column's day or
 * sorting the table by it. The column position is captured when the popup is built and used for
 * every action, and each item id is one of the three int constants so onMenuItemClick can dispatch
 * on it.
 */
package com.galvavia.regym.tableview.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galvavia.regym.R;
import com.galvavia.regym.ScrollingActivity;
import com.galvavia.regym.tableview.holder.ColumnHeaderViewHolder;
import com.galvavia.regym.tableview.model.ColumnHeader;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.sort.SortState;

public class ColumnHeaderLongPressPopup extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Item ids matched in onMenuItemClick; on-screen order comes from the order argument passed in
     * createMenuItem.
     */
    private static final int ASCENDING = 1;
    private static final int DESCENDING = 2;
    private static final int GO_TO = 3;

    private final TableView mTableView;
    private final int mXPosition;
    private final Activity activity;


    public ColumnHeaderLongPressPopup(ColumnHeaderViewHolder columnHeaderViewHolder,
                                      TableView p_tableView, Activity activity) {
        super(columnHeaderViewHolder.itemView.getContext(), columnHeaderViewHolder.itemView);

        this.mTableView = p_tableView;
        // Captured once, so the popup keeps acting on this column even if the holder is later
        // rebound.
        this.mXPosition = columnHeaderViewHolder.getBindingAdapterPosition();
        this.activity = activity;

        // Init
        initialize();
    }

    private void initialize() {
        // Create items
        createMenuItem();

        // Click
        setOnMenuItemClickListener(this);
    }

    private void createMenuItem() {
        Context context = mTableView.getContext();

        // Add basic Menu items
        getMenu().add(Menu.NONE, GO_TO, Menu.NONE, context.getString(R.string.go_to_day));
        getMenu().add(Menu.NONE, ASCENDING, 1, context.getString(R.string.sort_ascending));
        getMenu().add(Menu.NONE, DESCENDING, 2, context.getString(R.string.sort_descending));
    }


    private void changeMenuItemVisibility() {
        SortState columnHeaderSortingStatus = mTableView.getSortingStatus(mXPosition);

        if (columnHeaderSortingStatus != SortState.UNSORTED) {
            if (columnHeaderSortingStatus == SortState.DESCENDING) {
                getMenu().getItem(1).setVisible(false);
            } else if (columnHeaderSortingStatus == SortState.ASCENDING) {
                getMenu().getItem(0).setVisible(false);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case ASCENDING:
                mTableView.sortColumn(mXPosition, SortState.ASCENDING);
                break;
            case DESCENDING:
                mTableView.sortColumn(mXPosition, SortState.DESCENDING);
                break;
            case GO_TO:
                // Reads the header at the captured position back from the adapter and hands its
                // data, the date string, to the scrolling activity's static change_page_date
                // before finishing this activity.
                ColumnHeader columnHeader = (ColumnHeader) mTableView.getAdapter().getColumnHeaderItem(mXPosition);
                ScrollingActivity.change_page_date(columnHeader.getData().toString());
                activity.finish();
                dismiss();
                break;
        }

        // Returns true for every item, including unknown ids, so the click counts as consumed.
        return true;
    }
}
