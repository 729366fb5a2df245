package com.hk1949.gdp.topic.event;

/**
 * Posted by TopicFragment: hide is true while the comment input is open, so the bottom
 * navigation is hidden, and false once it is closed again.
 */
public class RefreshBottomNavigation {

    public final boolean hide;

    public RefreshBottomNavigation(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
