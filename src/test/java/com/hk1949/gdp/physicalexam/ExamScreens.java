package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Finding views by what they show, clicking them as a user does, and following started screens. */
final class ExamScreens {

    private ExamScreens() {
    }

    /** The first view of this class in the tree, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Where a text is shown: its view, and the list row holding it (the row the list lays out). */
    static final class Hit {
        TextView view;
        AdapterView<?> list;
        View row;
        int position;
    }

    /** The shown text view with exactly this text (in list rows too: the rows the list lays out), or null. */
    static Hit locate(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            Hit h = new Hit();
            h.view = (TextView) root;
            return h;
        }
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = AppTestCase.shownItem(list, i);
                if (row == null) {
                    continue;
                }
                Hit h = locate(row, text);
                if (h != null) {
                    if (h.list == null) {
                        h.list = list;
                        h.row = row;
                        h.position = i;
                    }
                    return h;
                }
            }
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Hit found = locate(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView text(View root, String text) {
        Hit h = locate(root, text);
        return h == null ? null : h.view;
    }

    static boolean shows(Activity a, String text) {
        return text(root(a), text) != null;
    }

    /** Every visible text in the tree (list rows as the list lays them out). */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = AppTestCase.shownItem(list, i);
                if (row != null) {
                    collect(row, out);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the view showing this text: itself, the clickable view holding it, or its row in a list. */
    static void click(View root, String text) throws InterruptedException {
        Hit h = locate(root, text);
        if (h == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        View v = h.view;
        while (!v.hasOnClickListeners() && v != h.row && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else if (h.list != null) {
            AppTestCase.tapItem(h.list, h.position);
        } else {
            throw new AssertionError("nothing to click at \"" + text + "\"");
        }
    }

    static void click(Activity a, String text) throws InterruptedException {
        click(root(a), text);
    }

    /** What the activity started since the last call, oldest first. */
    static List<Intent> started(Activity a) {
        List<Intent> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            l.add(0, i);
        }
        return l;
    }

    /** The last screen the activity started, checked to be of this class. */
    static Intent startedScreen(Activity a, Class<?> cls) {
        List<Intent> l = started(a);
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i).getComponent() != null && l.get(i).getComponent().getClassName().equals(cls.getName())) {
                return l.get(i);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started, but " + l);
    }
}
