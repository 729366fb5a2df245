/*
 * Binds MedicineRemindActivity's view fields to layout views by resource id, and sends clicks on
 * the add button and on the empty-state text to target.onViewClicked. bind looks up each view in
 * source, casts it into the matching field and returns an InnerUnbinder holding the two clickable
 * views. Later, unbind detaches those two listeners and nulls every bound field on the activity.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class MedicineRemindActivity$$ViewBinder<T extends MedicineRemindActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.<CommonTitle>castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lay_no_remind, "field 'layNoRemind'");
    target.layNoRemind = finder.<LinearLayout>castView(view, R.id.lay_no_remind, "field 'layNoRemind'");
    view = finder.findRequiredView(source, R.id.lv_medicine_remind, "field 'lvMedicineRemind'");
    target.lvMedicineRemind = finder.<SwipeMenuListView>castView(view, R.id.lv_medicine_remind, "field 'lvMedicineRemind'");
    // The description names both the field and the click method, since this one view fills
    // btnAddRemind and also gets a click listener.
    view = finder.findRequiredView(source, R.id.btn_add_remind, "field 'btnAddRemind' and method 'onViewClicked'");
    target.btnAddRemind = finder.<Button>castView(view, R.id.btn_add_remind, "field 'btnAddRemind'");
    // The view is kept on the unbinder as well as the field, so unbind can still detach the
    // listener however it orders the field clearing.
    unbinder.btnAddRemindView = view;
    // Butter Knife's DebouncingOnClickListener drops rapid repeat clicks before calling doClick,
    // so a double tap does not open the add screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_medicine_remind, "field 'layMedicineRemind'");
    target.layMedicineRemind = finder.<LinearLayout>castView(view, R.id.lay_medicine_remind, "field 'layMedicineRemind'");
    view = finder.findRequiredView(source, R.id.tv_no_add, "field 'tvNoAdd' and method 'onViewClicked'");
    target.tvNoAdd = finder.<TextView>castView(view, R.id.tv_no_add, "field 'tvNoAdd'");
    unbinder.tvNoAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MedicineRemindActivity> implements Unbinder {
    private T target;

    View btnAddRemindView;

    View tvNoAddView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call fails here instead of clearing
      // an already released activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.layNoRemind = null;
      target.lvMedicineRemind = null;
      btnAddRemindView.setOnClickListener(null);
      target.btnAddRemind = null;
      target.layMedicineRemind = null;
      tvNoAddView.setOnClickListener(null);
      target.tvNoAdd = null;
    }
  }
}
