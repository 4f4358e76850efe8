/*
 * Column header model that adds nothing to Cell beyond its type.
 */
package com.galvavia.regym.tableview.model;

public class ColumnHeader extends Cell {

    public ColumnHeader(String p_id, String p_data) {
        super(p_id, p_data);
    }
}
