package com.hk1949.gdp;

import android.app.Application;
import android.os.Looper;

import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.bean.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.HealthServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the backend stand-in per test, the app pointed at it, and a way to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HealthServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = HealthServer.start(0).pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        LogoutLoginProcessor.logout(app);
        server.stop();
    }

    /** Idles the main looper until the condition holds (network replies arrive on worker threads). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Idles the main looper for a while, for replies a test cannot name a condition for. */
    protected static void settle(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An account on the server, logged in the way the app's log-in screens finish (loginFromNetwork). */
    protected Person login(String phone) {
        Map<String, Object> row = new HashMap<>();
        row.put("mobilephone", phone);
        row.put("password", "123456");
        row.put("personName", phone);
        row.put("familyIdNo", 0);
        Map<String, Object> saved = server.store().insert("person", "personIdNo", row);
        int id = ((Number) saved.get("personIdNo")).intValue();
        String token = "token-" + phone;
        server.store().setToken(token, id);
        Person person = new Person();
        person.setPersonIdNo(id);
        person.setMobilephone(phone);
        person.setPersonName(phone);
        LogoutLoginProcessor.loginFromNetwork(app, token, person);
        return person;
    }
}
