package host;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.HealthServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B -ntp -Pstart test). Robolectric stands in for the phone: this boots
 * BaseApplication and the launcher MainActivity as Android would, against the backend stand-in,
 * and prints what the first screen shows. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The phone's position (gdp.location = "lat,lng,city,district"): -Dgdp.location=... if given, else in Shanghai. */
    static final String LOCATION = System.getProperty("gdp.location", "31.2304,121.4737,上海市,黄浦区");

    /**
     * The host's part, for the start and every job test alike: the backend stand-in on a free port
     * with the app's hosts and the outside hosts it names pointed at it, the phone's position, and
     * its Bluetooth LE (the meters' link).
     */
    public static HealthServer setUpHost() throws IOException {
        System.setProperty("gdp.location", LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return HealthServer.start(0).pointAppHere();
    }

    @Test
    public void start() throws Exception {
        HealthServer server = setUpHost();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            long until = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < until) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            StringBuilder out = new StringBuilder("First screen of " + main.getClass().getName() + ":\n");
            print(main.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
