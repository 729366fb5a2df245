package com.byl.datepicker.wheelview;

/** Stand-in for the byl date picker's OnWheelScrollListener: told when a drag on a wheel starts and ends. */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
