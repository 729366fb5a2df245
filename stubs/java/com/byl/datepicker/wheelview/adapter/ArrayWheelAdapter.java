package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

/** Stand-in for the byl date picker's ArrayWheelAdapter: the items are the given array, shown by toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = mItems[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item == null ? "" : item.toString();
    }
}
