package host;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.HealthServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B -ntp -Pstart test). Robolectric stands in for the phone: this boots
 * BaseApplication and the launcher MainActivity as Android would, against the backend stand-in,
 * and prints what the first screen shows. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HealthServer server = HealthServer.start(0).pointAppHere();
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
