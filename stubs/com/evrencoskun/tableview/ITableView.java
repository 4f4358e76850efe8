// Stand-in for TableView's ITableView (com.evrencoskun.tableview).
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.sort.SortState;

public interface ITableView {

    void sortColumn(int column, SortState sortState);
}
