/*
 * Wires the report screen's fields to views from its layout, and clears them again later. bind
 * looks up six views by resource id through the Finder, casts five of them to their declared field
 * types and stores them on the target; rootView is stored as a plain View. The unbinder it returns
 * keeps the target until unbind runs once. That call nulls the same six fields and then drops the
 * target, so a second call fails.
 */
package com.hk1949.gdp.device.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Created first so that the same target reference is kept for clearing later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with an error naming the field if the id is absent, so each of these
    // views must exist in the layout given as source.
    target.layWebViewContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'"), R.id.layWebViewContainer, "field 'layWebViewContainer'");
    target.layPart1 = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'"), R.id.layPart1, "field 'layPart1'");
    target.tvReportDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'"), R.id.tvReportDate, "field 'tvReportDate'");
    target.ivSharedHead = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'"), R.id.ivSharedHead, "field 'ivSharedHead'");
    target.layLogo = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'"), R.id.layLogo, "field 'layLogo'");
    target.rootView = (View) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    return unbinder;
  }

  /**
   * Protected hook that lets a subclass binder return its own unbinder, which can clear extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks an unbinder that has already been used, so calling unbind twice throws
      // here instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must null exactly the fields that bind set, so the activity keeps no view references after
     * unbinding.
     */
    protected void unbind(T target) {
      target.layWebViewContainer = null;
      target.layPart1 = null;
      target.tvReportDate = null;
      target.ivSharedHead = null;
      target.layLogo = null;
      target.rootView = null;
    }
  }
}
