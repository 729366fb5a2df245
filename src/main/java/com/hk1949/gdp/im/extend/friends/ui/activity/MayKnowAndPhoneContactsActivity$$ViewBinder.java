/*
 * Binds the contacts screen's title, search bar and list from the given source into the activity's
 * fields, and routes taps on the search bar to onViewClicked. The returned unbinder clears the
 * same fields. It works only once: after the first unbind its target is null, so a second call
 * throws. It keeps its own reference to the search view so it can still remove the click listener
 * when unbinding.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class MayKnowAndPhoneContactsActivity$$ViewBinder<T extends MayKnowAndPhoneContactsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The description string names the field in the error raised when the layout lacks this id.
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    View view;
    view = finder.<View>findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onViewClicked'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
    // Kept here because unbind needs the view to detach the listener, and target.searchView is
    // nulled in the same pass.
    unbinder.searchView= view;
    // Each accepted tap reaches doClick, which forwards it to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onViewClicked();
      }
    });
    target.lvSomebody = finder.castView(finder.<View>findRequiredView(source, R.id.lv_somebody, "field 'lvSomebody'"), R.id.lv_somebody, "field 'lvSomebody'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MayKnowAndPhoneContactsActivity> implements Unbinder {
    private T target;

    View searchView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a second unbind after target has been cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      // The listener is removed before the field is nulled so the view no longer calls back into
      // the finished activity.
      searchView.setOnClickListener(null);
      target.searchView = null;
      target.lvSomebody = null;
    }
  }
}
