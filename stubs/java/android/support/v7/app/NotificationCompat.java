package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the appcompat-v7 NotificationCompat (gone from support 28): the v4 one, whose
 * Builder it extends.
 */
public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
