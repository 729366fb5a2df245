package com.hk1949.gdp.im;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.im.easemob.IMEaseMobImpl;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Base of the IM and doctor job tests. The chat client and the app's IM are process-wide single
 * instances that keep the Application they were made with; Robolectric makes a new Application per
 * test, so each test starts with a new IM (as a new process would).
 */
public abstract class ImTestCase extends AppTestCase {

    @Before
    public void freshIm() throws Exception {
        clear(EMClient.class);
        clear(EaseUI.class);
        clear(IMEaseMobImpl.class);
    }

    private static void clear(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
