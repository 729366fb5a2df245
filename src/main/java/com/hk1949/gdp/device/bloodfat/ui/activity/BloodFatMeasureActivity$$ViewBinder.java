/*
 * Binds the activity's title widget and data button from its layout into its fields, then returns
 * an unbinder that later nulls those same fields. bind must run before unbind, and a second unbind
 * throws.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class BloodFatMeasureActivity$$ViewBinder<T extends BloodFatMeasureActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails instead of returning null when the id is absent, and the quoted text
    // names the field in that failure.
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.btnData = finder.castView(finder.<View>findRequiredView(source, R.id.btn_data, "field 'btnData'"), R.id.btn_data, "field 'btnData'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BloodFatMeasureActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so any later call
      // throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the two fields that bind assigned.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.btnData = null;
    }
  }
}
