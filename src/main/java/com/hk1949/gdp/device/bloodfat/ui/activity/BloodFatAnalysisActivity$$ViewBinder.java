/*
 * Wires the blood-fat analysis screen's views into the activity's fields and routes taps on the
 * log and curve tab layouts to its onViewClicked method. The returned unbinder keeps those two
 * clickable views so that it can later detach their listeners and null every bound field. bind
 * must run after the layout is set, because each lookup is required and fails when its id is
 * absent.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class BloodFatAnalysisActivity$$ViewBinder<T extends BloodFatAnalysisActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // view is reused for each clickable layout, so the same lookup can be cast into its field and
    // also stored in the unbinder.
    View view;
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.tvLog = finder.castView(finder.<View>findRequiredView(source, R.id.tv_log, "field 'tvLog'"), R.id.tv_log, "field 'tvLog'");
    target.viewBottomLog = finder.<View>findRequiredView(source, R.id.view_bottom_log, "field 'viewBottomLog'");
    view = finder.<View>findRequiredView(source, R.id.layout_log, "field 'layoutLog' and method 'onViewClicked'");
    target.layoutLog = finder.castView(view, R.id.layout_log, "field 'layoutLog'");
    unbinder.view2131297299 = view;
    // Both tabs share one activity handler, which tells them apart by the clicked view's id;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap selects the
    // tab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvCurve = finder.castView(finder.<View>findRequiredView(source, R.id.tv_curve, "field 'tvCurve'"), R.id.tv_curve, "field 'tvCurve'");
    target.viewBottomCurve = finder.<View>findRequiredView(source, R.id.view_bottom_curve, "field 'viewBottomCurve'");
    view = finder.<View>findRequiredView(source, R.id.layout_curve, "field 'layoutCurve' and method 'onViewClicked'");
    target.layoutCurve = finder.castView(view, R.id.layout_curve, "field 'layoutCurve'");
    unbinder.view2131297246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tabframe = finder.castView(finder.<View>findRequiredView(source, R.id.tabframe, "field 'tabframe'"), R.id.tabframe, "field 'tabframe'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound activity and the two views that carry listeners; a null target marks the
   * bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends BloodFatAnalysisActivity> implements Unbinder {
    private T target;

    View view2131297299;

    View view2131297246;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws because target was nulled after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.tvLog = null;
      target.viewBottomLog = null;
      // Listeners are removed through the views saved at bind time, not through the activity's
      // fields, so this does not depend on what layoutLog or layoutCurve hold now.
      view2131297299.setOnClickListener(null);
      target.layoutLog = null;
      target.tvCurve = null;
      target.viewBottomCurve = null;
      view2131297246.setOnClickListener(null);
      target.layoutCurve = null;
      target.tabframe = null;
    }
  }
}
