/*
 * Row header model that keeps Cell's id and data unchanged.
 */
package com.galvavia.regym.tableview.model;

public class RowHeader extends Cell {

    public RowHeader(String p_id, String p_data) {
        super(p_id, p_data);
    }
}
