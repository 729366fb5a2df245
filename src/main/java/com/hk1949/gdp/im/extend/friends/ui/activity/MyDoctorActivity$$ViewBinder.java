/*
 * Binds MyDoctorActivity's title and list fields from the given source, with no listeners. The
 * unbinder nulls both fields and throws if it is asked to unbind a second time.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class MyDoctorActivity$$ViewBinder<T extends MyDoctorActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.lvMyDoctor = finder.castView(finder.<View>findRequiredView(source, R.id.lv_my_doctor, "field 'lvMyDoctor'"), R.id.lv_my_doctor, "field 'lvMyDoctor'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyDoctorActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so any repeat call lands here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvMyDoctor = null;
    }
  }
}
