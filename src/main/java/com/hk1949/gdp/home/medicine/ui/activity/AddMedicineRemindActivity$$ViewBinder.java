/*
 * Connects the views of AddMedicineRemindActivity's layout to its fields through ButterKnife and
 * returns an Unbinder that later releases them. bind looks up each id in source, casts the view to
 * the field's type and assigns it to target. For the four clickable views (add-medicine row,
 * edit-time text, add-time row, save button) it also keeps the view in the unbinder and routes
 * clicks to target.onViewClicked. unbind must follow bind exactly once: it removes each listener
 * bind set and nulls every bound field, and a second call throws.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;

public class AddMedicineRemindActivity$$ViewBinder<T extends AddMedicineRemindActivity> implements ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout lacking any of these twelve ids fails
   * at that id; the description string names the field (and method) so the failure message points
   * at it.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.<CommonTitle>castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lv_listView, "field 'lvListView'");
    target.lvListView = finder.<NoScrollListView>castView(view, R.id.lv_listView, "field 'lvListView'");
    view = finder.findRequiredView(source, R.id.tv_addMedic, "field 'tvAddMedic'");
    target.tvAddMedic = finder.<TextView>castView(view, R.id.tv_addMedic, "field 'tvAddMedic'");
    view = finder.findRequiredView(source, R.id.layout_AddMedic, "field 'layoutAddMedic' and method 'onViewClicked'");
    target.layoutAddMedic = finder.<LinearLayout>castView(view, R.id.layout_AddMedic, "field 'layoutAddMedic'");
    // The raw view is kept in the unbinder so unbind can still remove this listener after the
    // target's field has been nulled.
    unbinder.layoutAddMedicView = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still being
    // handled; all four listeners forward to the same onViewClicked, which tells them apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_eat_time, "field 'tvEatTime'");
    target.tvEatTime = finder.<TextView>castView(view, R.id.tv_eat_time, "field 'tvEatTime'");
    view = finder.findRequiredView(source, R.id.tv_edit_time, "field 'tvEditTime' and method 'onViewClicked'");
    target.tvEditTime = finder.<TextView>castView(view, R.id.tv_edit_time, "field 'tvEditTime'");
    unbinder.tvEditTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chooseMedTime, "field 'tvChooseMedTime'");
    target.tvChooseMedTime = finder.<TextView>castView(view, R.id.tv_chooseMedTime, "field 'tvChooseMedTime'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.<TextView>castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.layout_add_time, "field 'layoutAddTime' and method 'onViewClicked'");
    target.layoutAddTime = finder.<RelativeLayout>castView(view, R.id.layout_add_time, "field 'layoutAddTime'");
    unbinder.layoutAddTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.layoutRoot = finder.<LinearLayout>castView(view, R.id.layout_root, "field 'layoutRoot'");
    view = finder.findRequiredView(source, R.id.lay_times, "field 'layTimes'");
    target.layTimes = finder.<LinearLayout>castView(view, R.id.lay_times, "field 'layTimes'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = finder.<Button>castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  /** Creates the unbinder to bind to {@code target}. */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind runs, plus the four views whose click listeners bind installed,
   * since those listeners live on the views rather than on the target's fields.
   */
  protected static class InnerUnbinder<T extends AddMedicineRemindActivity> implements Unbinder {
    private T target;

    View layoutAddMedicView;

    View tvEditTimeView;

    View layoutAddTimeView;

    View btnSaveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the bound flag: null means unbind already ran, so a second call throws
      // instead of touching the activity's fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * For each clickable view the listener is removed from the saved view before the matching
     * field is nulled; fields without a listener are simply set to null.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvListView = null;
      target.tvAddMedic = null;

      layoutAddMedicView.setOnClickListener(null);
      target.layoutAddMedic = null;

      target.tvEatTime = null;

      tvEditTimeView.setOnClickListener(null);
      target.tvEditTime = null;

      target.tvChooseMedTime = null;
      target.tvTime = null;

      layoutAddTimeView.setOnClickListener(null);
      target.layoutAddTime = null;

      target.layoutRoot = null;
      target.layTimes = null;

      btnSaveView.setOnClickListener(null);
      target.btnSave = null;

    }
  }
}
