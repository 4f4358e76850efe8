// Stand-in for TableView's SortState (com.evrencoskun.tableview.sort).
package com.evrencoskun.tableview.sort;

public enum SortState { ASCENDING, DESCENDING, UNSORTED }
