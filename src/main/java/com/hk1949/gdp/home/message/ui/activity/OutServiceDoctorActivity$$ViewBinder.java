/*
 * Wires OutServiceDoctorActivity's title bar and list fields to views looked up by id in the given
 * source, and returns an unbinder that later nulls those same two fields. bind must run before the
 * activity touches ctTitle or lvOutServiceDoctor, and the returned unbinder can be used once,
 * because a second unbind finds its target cleared and throws.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class OutServiceDoctorActivity$$ViewBinder<T extends OutServiceDoctorActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // createUnbinder is protected, so a subclass binder can return its own InnerUnbinder subtype,
    // for example one that clears extra fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The quoted field text is passed to ButterKnife for its error message when the required view
    // is missing or has the wrong type.
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.lvOutServiceDoctor = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_out_service_doctor, "field 'lvOutServiceDoctor'"), R.id.lv_out_service_doctor, "field 'lvOutServiceDoctor'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends OutServiceDoctorActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing target is what makes the null check at the top of unbind() reject a second call.
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvOutServiceDoctor = null;
    }
  }
}
