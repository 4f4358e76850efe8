/*
 * Shows a popup menu on a row header offering to hide that row or show hidden rows; the row
 * position is taken from the holder when the popup is built.
 */
package com.galvavia.regym.tableview.popup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.R;
import com.evrencoskun.tableview.TableView;

public class RowHeaderLongPressPopup extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Item ids matched in onMenuItemClick; the hide item is added with order zero, so it is listed
     * before show hidden at order 1.
     */
    private static final int SHOW_ALL_ROWS = 2;

    private static final int HIDE_ROW = 1;
    private final TableView mTableView;
    private final int mRowPosition;

    public RowHeaderLongPressPopup(RecyclerView.ViewHolder p_rowHeaderViewHolder,
                                   TableView p_tableView) {
        super(p_rowHeaderViewHolder.itemView.getContext(), p_rowHeaderViewHolder
                .itemView);

        this.mTableView = p_tableView;
        this.mRowPosition = p_rowHeaderViewHolder.getBindingAdapterPosition();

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
        getMenu().add(Menu.NONE, HIDE_ROW, Menu.NONE, context.getString(R.string.hide_line));

        getMenu().add(Menu.NONE, SHOW_ALL_ROWS, 1, context.getString(R.string
                .show_hidden));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == HIDE_ROW) {

            // Removes the row at the position captured at construction from the adapter's data.
            mTableView.getAdapter().removeRow(mRowPosition);
        }
        // Returns true for any item, marking the click as consumed.
        return true;
    }
}
