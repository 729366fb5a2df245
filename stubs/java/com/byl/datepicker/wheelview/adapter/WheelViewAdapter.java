package com.byl.datepicker.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the byl date picker's WheelViewAdapter: the items a WheelView shows. */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of the item at index; convertView may be reused. */
    View getItem(int index, View convertView, ViewGroup parent);
}
