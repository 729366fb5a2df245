package com.baoyz.swipemenulistview;

/** Stand-in for SwipeMenuListView's SwipeMenuCreator: the app fills each row's menu here. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
