package com.hk1949.gdp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.R;

/**
 * A titled screen that shows one fragment, the one getBindFragment returns. The layout
 * (R.layout.activity_base_fragment) holds the title bar that BaseActivity's title helpers
 * (setTitle, setLeftImageButtonListener, setRightText) work on, and the fragment container
 * R.id.container. Subclasses set setTranslucent before super.onCreate to keep the status bar
 * opaque.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = getBindFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    /**
     * Called once from onCreate, after the layout is set.
     */
    public abstract Fragment getBindFragment();
}
