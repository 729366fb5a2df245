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
import host.AppStart;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the host set up per test as the start sets it up (AppStart.setUpHost), and a way to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HealthServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = AppStart.setUpHost();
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

    /**
     * What a page's URL answers when fetched through the JVM's HTTP, routed as the start routes it
     * (Robolectric's WebView loads nothing itself).
     */
    protected static String fetch(String url) throws java.io.IOException {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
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
