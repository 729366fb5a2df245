package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart's Easing (v2.2.5 API): the easing names the app passes to the chart animations. */
public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
