// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    /** Called once for each row view the list makes; add the row's items to menu. */
    void create(SwipeMenu menu);
}
