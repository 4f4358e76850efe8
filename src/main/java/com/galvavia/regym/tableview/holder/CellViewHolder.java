/*
 * Binds one table cell by colouring its text view according to the cell's value, leaving the
 * visible text blank.
 */
package com.galvavia.regym.tableview.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavia.regym.R;
import com.galvavia.regym.tableview.model.Cell;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class CellViewHolder extends AbstractViewHolder {
    private final LinearLayout cell_container;
    private final TextView cell_textview;
    /**
     * Public so code holding the holder can read back the model last bound by setCell.
     */
    public Cell cellInfo;

    public CellViewHolder(View itemView) {
        super(itemView);
        cell_textview = itemView.findViewById(R.id.cell_data);
        cell_container = itemView.findViewById(R.id.cell_container);
    }

    public void setCell(Cell _cellInfo) {
        cellInfo = _cellInfo;

        String data = String.valueOf(cellInfo.getData());
        Context context = cell_container.getContext();

        cell_textview.setText(String.valueOf(cellInfo.getData()));

        // Only the exact strings "1", "2" and "3" pick a colour; any other value clears the
        // background, which also resets a recycled holder.
        switch (data) {
            case "1":
                cell_textview.setBackgroundColor(context.getResources().getColor(R.color.gm_primary_color));
                break;
            case "2":
                cell_textview.setBackgroundColor(context.getResources().getColor(R.color.gm_secondary_color));
                break;
            case "3":
                cell_textview.setBackgroundColor(context.getResources().getColor(R.color.gm_other_color));
                break;
            default:
                cell_textview.setBackground(null);
        }

        // Overwrites the value set above with a single space, so the cell shows only its colour.
        cell_textview.setText(" ");

        // Asks for a new measure pass after the text and background change, since a recycled
        // holder may be rebinding a different cell.
        cell_textview.requestLayout();
    }
}
