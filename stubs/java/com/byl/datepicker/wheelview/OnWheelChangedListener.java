package com.byl.datepicker.wheelview;

/** Stand-in for the byl date picker's OnWheelChangedListener: told when a wheel's current item changes. */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
