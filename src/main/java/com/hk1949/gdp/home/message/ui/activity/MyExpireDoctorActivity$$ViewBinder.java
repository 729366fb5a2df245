/*
 * Binds MyExpireDoctorActivity's ctTitle and lvMyDoctor fields to the views with ids ct_title and
 * lv_my_doctor. findRequiredView fails when either view is missing. It returns an Unbinder that
 * later sets both fields to null.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class MyExpireDoctorActivity$$ViewBinder<T extends MyExpireDoctorActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.lvMyDoctor = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_my_doctor, "field 'lvMyDoctor'"), R.id.lv_my_doctor, "field 'lvMyDoctor'");
    return viewBinding;
  }

  /**
   * A protected hook, so a subclass can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyExpireDoctorActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because the target reference is dropped after the first call.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(this.target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvMyDoctor = null;
    }
  }
}
