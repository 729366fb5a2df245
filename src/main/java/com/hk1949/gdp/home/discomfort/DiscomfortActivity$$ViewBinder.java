/*
 * Binds the four views of DiscomfortActivity's layout into its fields and wires a debounced click
 * on the add-discomfort text to onViewClicked. bind returns an InnerUnbinder that keeps the
 * clickable view so unbind can detach its listener and null every bound field. unbind may run only
 * once per binding.
 */
package com.hk1949.gdp.home.discomfort;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class DiscomfortActivity$$ViewBinder<T extends com.hk1949.gdp.home.discomfort.DiscomfortActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the clickable view can be stored on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.tv_add_discomfort, "field 'tvAddDiscomfort' and method 'onViewClicked'");
    target.tvAddDiscomfort = finder.castView(view, R.id.tv_add_discomfort, "field 'tvAddDiscomfort'");
    // Kept here so unbind can still reach the view to clear its listener, because the target field
    // is nulled in the same pass.
    unbinder.tvAddDiscomfortView = view;
    // The anonymous listener captures target, which is why unbind has to remove it again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.lay_no_discomfort, "field 'layNoDiscomfort'");
    target.layNoDiscomfort = finder.castView(view, R.id.lay_no_discomfort, "field 'layNoDiscomfort'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.hk1949.gdp.home.discomfort.DiscomfortActivity> implements Unbinder {
    private T target;

    View tvAddDiscomfortView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.listview = null;
      // Clearing the listener drops the listener's reference to the activity along with the click
      // wiring.
      tvAddDiscomfortView.setOnClickListener(null);
      target.tvAddDiscomfort = null;
      target.layNoDiscomfort = null;
    }
  }
}
