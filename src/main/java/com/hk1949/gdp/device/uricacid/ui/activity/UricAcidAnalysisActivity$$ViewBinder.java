/*
 * ButterKnife view binder that assigns UricAcidAnalysisActivity's annotated fields from its layout
 * and routes clicks on the two tab containers to onViewClicked. bind looks up each view by id with
 * findRequiredView, which fails with the quoted field description if the id is absent, then casts
 * and assigns it. The returned unbinder keeps the two clickable views so unbind can detach their
 * listeners and null every bound field; it works only once.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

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

public class UricAcidAnalysisActivity$$ViewBinder<T extends UricAcidAnalysisActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the click-target views can be recorded on it as they are
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.tv_log, "field 'tvLog'");
    target.tvLog = finder.castView(view, R.id.tv_log, "field 'tvLog'");
    view = finder.findRequiredView(source, R.id.view_bottom_log, "field 'viewBottomLog'");
    // The underline views are declared as plain View, so no cast is needed.
    target.viewBottomLog = view;
    view = finder.findRequiredView(source, R.id.layout_log, "field 'layoutLog' and method 'onViewClicked'");
    target.layoutLog = finder.castView(view, R.id.layout_log, "field 'layoutLog'");
    unbinder.layoutLogView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a burst of taps yields one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_curve, "field 'tvCurve'");
    target.tvCurve = finder.castView(view, R.id.tv_curve, "field 'tvCurve'");
    view = finder.findRequiredView(source, R.id.view_bottom_curve, "field 'viewBottomCurve'");
    target.viewBottomCurve = view;
    view = finder.findRequiredView(source, R.id.layout_curve, "field 'layoutCurve' and method 'onViewClicked'");
    target.layoutCurve = finder.castView(view, R.id.layout_curve, "field 'layoutCurve'");
    unbinder.layoutCurveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tabframe, "field 'tabframe'");
    target.tabframe = finder.castView(view, R.id.tabframe, "field 'tabframe'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps its own references to the two views that carry listeners, so those listeners can be
   * removed directly while the target's fields are being cleared.
   */
  protected static class InnerUnbinder<T extends UricAcidAnalysisActivity> implements Unbinder {
    private T target;

    View layoutLogView;

    View layoutCurveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of running on
      // cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable hook that runs while target is still set; each listener is detached before the
     * matching field is nulled.
     */
    protected void unbind(T target) {
      target.ctTitle = null;

      target.tvLog = null;
      target.viewBottomLog = null;
      layoutLogView.setOnClickListener(null);
      target.layoutLog = null;

      target.tvCurve = null;
      target.viewBottomCurve = null;
      layoutCurveView.setOnClickListener(null);
      target.layoutCurve = null;

      target.tabframe = null;
    }
  }
}
