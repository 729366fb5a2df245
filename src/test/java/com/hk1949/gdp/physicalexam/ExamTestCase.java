package com.hk1949.gdp.physicalexam;

import android.app.Activity;

import com.hk1949.gdp.AppTestCase;

import static com.hk1949.gdp.physicalexam.ExamScreens.root;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.texts;

/** The exam tests' base: waiting until a screen shows a text. */
public abstract class ExamTestCase extends AppTestCase {

    /** Waits until the screen shows the text; fails with what it shows instead. */
    protected static void see(Activity a, String text) throws InterruptedException {
        if (!waitFor(() -> shows(a, text))) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root(a)));
        }
    }

    /** Waits until the screen no longer shows the text. */
    protected static void gone(Activity a, String text) throws InterruptedException {
        if (!waitFor(() -> !shows(a, text))) {
            throw new AssertionError("still \"" + text + "\" in " + texts(root(a)));
        }
    }
}
