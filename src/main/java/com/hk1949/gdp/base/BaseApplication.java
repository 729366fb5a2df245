package com.hk1949.gdp.base;

import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application object: a process-wide Context for code without a screen, the one Volley queue
 * all JsonRequestProxy requests go through, and the image loader set-up.
 */
public class BaseApplication extends Application {

    /**
     * True selects the test servers (ServiceHost, URL). The log-in screens flip it together with
     * its saved copy (GlobalConfigRequester.isDebugMode); MainActivity copies the saved value in
     * at start-up.
     */
    public static boolean DEBUG = false;

    private static BaseApplication instance;

    private RequestQueue requestQueue;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Created on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Ends the session: clears the token and user, stops IM and cancels the pending requests
     * (LogoutLoginProcessor.logout), then shows the home screen anew, in guide mode, with the
     * log-in screen on top of it.
     */
    public void logoutFromApp() {
        LogoutLoginProcessor.logout(this);

        Intent main = new Intent(this, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent login = new Intent(this, VerifyCodeLoginActivity.class);
        startActivities(new Intent[]{main, login});
    }
}
