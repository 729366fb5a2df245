/*
 * Binds ChooseDoctorActivity's view fields to layout views by ID through ButterKnife and clears
 * them again. bind looks up each required view, casts it to the field's type and stores it on the
 * target. The three filter layouts also get debounced click listeners that all call showPopWindow,
 * and their views are kept in the returned InnerUnbinder. unbind nulls every bound field and
 * removes those three listeners; it works once, and a second call throws.
 */
package com.hk1949.gdp.doctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.widget.LoadMoreListView;

public class ChooseDoctorActivity$$ViewBinder<T extends ChooseDoctorActivity >implements ViewBinder<T> {

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each clickable layout view can be recorded on it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target. filterEdit = finder.castView(finder.findRequiredView(source, R.id.filter_edit, "field 'filterEdit'"), R.id.filter_edit, "field 'filterEdit'");
    target. pullListView = finder.castView(finder.findRequiredView(source, R.id.ptrlv_doctor_list, "field 'pullListView'"), R.id.ptrlv_doctor_list, "field 'pullListView'");
    View view;
    // One lookup serves both the field and the click handler, so the description names both uses;
    // it is the text shown if the required view is missing.
    view = finder.findRequiredView(source, R.id.layHospital, "field 'layHospital' and method 'showPopWindow'");
    target. layHospital = finder.castView(view, R.id.layHospital, "field 'layHospital'");
    unbinder.layHospitalView = view;
    // The listener passes the clicked view on, and showPopWindow switches on its ID to decide
    // which option list to fetch or show.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopWindow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layDepartment, "field 'layDepartment' and method 'showPopWindow'");
    target. layDepartment = finder.castView(view, R.id.layDepartment, "field 'layDepartment'");
    unbinder.layDepartmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopWindow(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layOrderType, "field 'layOrderType' and method 'showPopWindow'");
    target. layOrderType = finder.castView(view, R.id.layOrderType, "field 'layOrderType'");
    unbinder.layOrderTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopWindow(p0);
      }
    });
    target. tvDepartmentName = finder.castView(finder.findRequiredView(source, R.id.tvDepartmentName, "field 'tvDepartmentName'"), R.id.tvDepartmentName, "field 'tvDepartmentName'");
    target. tvOrderTypeName = finder.castView(finder.findRequiredView(source, R.id.tvOrderTypeName, "field 'tvOrderTypeName'"), R.id.tvOrderTypeName, "field 'tvOrderTypeName'");
    target. tvHospitalName = finder.castView(finder.findRequiredView(source, R.id.tvHospitalName, "field 'tvHospitalName'"), R.id.tvHospitalName, "field 'tvHospitalName'");
    target. ivHospital = finder.castView(finder.findRequiredView(source, R.id.ivHospital, "field 'ivHospital'"), R.id.ivHospital, "field 'ivHospital'");
    target. ivDepartment = finder.castView(finder.findRequiredView(source, R.id.ivDepartment, "field 'ivDepartment'"), R.id.ivDepartment, "field 'ivDepartment'");
    target. ivOrder = finder.castView(finder.findRequiredView(source, R.id.ivOrder, "field 'ivOrder'"), R.id.ivOrder, "field 'ivOrder'");
    target. layLabels = finder.castView(finder.findRequiredView(source, R.id.layLabels, "field 'layLabels'"), R.id.layLabels, "field 'layLabels'");
    return unbinder;
  }

  /**
   * Keeps the target and the three views that received click listeners, so unbind can detach those
   * listeners without looking the views up again.
   */
  protected static class InnerUnbinder<T extends ChooseDoctorActivity > implements Unbinder {
    private T target;

    View layHospitalView;

    View layDepartmentView;

    View layOrderTypeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the already-unbound flag: it is set to null after the first unbind, so a
      // second call fails here instead of writing to the activity again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target. filterEdit = null;
      target. pullListView = null;
      // The listener is detached before the field is cleared because the anonymous listener holds
      // a reference to the activity.
      layHospitalView.setOnClickListener(null);
      target. layHospital = null;
      layDepartmentView.setOnClickListener(null);
      target. layDepartment = null;
      layOrderTypeView.setOnClickListener(null);
      target. layOrderType = null;
      target. tvDepartmentName = null;
      target. tvOrderTypeName = null;
      target. tvHospitalName = null;
      target. ivHospital = null;
      target. ivDepartment = null;
      target. ivOrder = null;
      target. layLabels = null;
    }
  }
}
