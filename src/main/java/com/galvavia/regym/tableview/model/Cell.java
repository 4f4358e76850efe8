package com.galvavia.regym.tableview.model;

/**
 * One cell of the grid, also the base of the column and row headers. Cells compare by their
 * data, so a column can be sorted.
 */
public class Cell implements Comparable<Cell> {

    private final String mData;

    public Cell(String p_id, String p_data) {
        mData = p_data;
    }

    public String getData() {
        return mData;
    }

    @Override
    public int compareTo(Cell other) {
        return mData.compareTo(other.mData);
    }
}
