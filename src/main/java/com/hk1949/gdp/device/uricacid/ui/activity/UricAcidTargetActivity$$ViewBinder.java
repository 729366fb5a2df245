/*
 * Binds the target screen's title, value scale, value text and save button to their layout views,
 * and routes save clicks to onViewClicked. The save view is kept on the unbinder so its click
 * listener can be removed later. unbind clears all four fields and that listener, and throws if
 * called a second time.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.alnelin.view.HeightView;

public class UricAcidTargetActivity$$ViewBinder<T extends com.hk1949.gdp.device.uricacid.ui.activity.UricAcidTargetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.viewUaValue = finder.castView(finder.findRequiredView(source, R.id.view_ua_value, "field 'viewUaValue'"), R.id.view_ua_value, "field 'viewUaValue'");
    target.tvUricAcid = finder.castView(finder.findRequiredView(source, R.id.tv_uric_acid, "field 'tvUricAcid'"), R.id.tv_uric_acid, "field 'tvUricAcid'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.view = view;
    // Debounced so rapid repeat taps on save collapse into one call to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.hk1949.gdp.device.uricacid.ui.activity.UricAcidTargetActivity> implements Unbinder {
    private T target;

    /**
     * Same view stored in btnSave; held here so unbind can remove its click listener.
     */
    View view;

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
      target.viewUaValue = null;
      target.tvUricAcid = null;
      // The listener is removed before the field is cleared, so the view no longer calls back into
      // the released target.
      view.setOnClickListener(null);
      target.btnSave = null;
    }
  }
}
