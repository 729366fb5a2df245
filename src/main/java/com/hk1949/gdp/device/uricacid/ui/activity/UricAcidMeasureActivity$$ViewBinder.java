/*
 * Wires the measurement screen's title bar and data button to their layout views, and undoes that
 * wiring. bind finds each required view by id, casts it and stores it in the target's field. It
 * then returns an InnerUnbinder holding the target, and calling unbind on that object nulls the
 * same two fields and drops the target.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class UricAcidMeasureActivity$$ViewBinder<T extends com.hk1949.gdp.device.uricacid.ui.activity.UricAcidMeasureActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.btnData = finder.castView(finder.findRequiredView(source, R.id.btn_data, "field 'btnData'"), R.id.btn_data, "field 'btnData'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target only until the first unbind; a second call throws IllegalStateException
   * because target is already null.
   */
  protected static class InnerUnbinder<T extends com.hk1949.gdp.device.uricacid.ui.activity.UricAcidMeasureActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.btnData = null;
    }
  }
}
