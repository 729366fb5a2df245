package com.byl.datepicker.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the byl date picker's AbstractWheelTextAdapter: shows each item as a centred line of
 * text from getItemText, in the colour and size (sp) the app sets.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private int mTextColor = 0xFF585858;
    private int mTextSize = 18;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(mTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        return view;
    }
}
