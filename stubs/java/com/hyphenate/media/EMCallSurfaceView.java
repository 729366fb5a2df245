package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallSurfaceView: the surface a video call draws its
 * local or remote picture on. No video reaches it here, so it stays blank.
 */
public class EMCallSurfaceView extends SurfaceView {

    public EMCallSurfaceView(Context context) {
        super(context);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
