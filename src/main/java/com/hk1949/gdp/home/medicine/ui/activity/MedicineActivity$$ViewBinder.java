/*
 * Binds MedicineActivity's view fields and click handling to a laid-out view tree through
 * ButterKnife's Finder, and later undoes that binding. bind looks up each required view by id,
 * casts it to the field's type and stores it on the target. The four menu rows also get a
 * debouncing click listener that forwards to onViewClicked, and those four views are kept on the
 * InnerUnbinder. The returned InnerUnbinder holds the target until unbind, which removes the
 * listeners and nulls every field. A second unbind throws.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class MedicineActivity$$ViewBinder<T extends MedicineActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be recorded on it as
    // soon as it is bound. createUnbinder is the hook a subclass can override to supply its own
    // unbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with this description when the id is absent from source, so a layout
    // missing any of these ids stops binding at the first missing one.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lay_remind, "field 'layRemind' and method 'onViewClicked'");
    target.layRemind = finder.castView(view, R.id.lay_remind, "field 'layRemind'");
    // Kept so unbind can detach the listener from this same view after the target's field has been
    // cleared.
    unbinder.remindView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
    // been dispatched, so a quick double tap opens the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four rows call the same onViewClicked, which tells them apart by view id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_add_medicine, "field 'layAddMedicine' and method 'onViewClicked'");
    target.layAddMedicine = finder.castView(view, R.id.lay_add_medicine, "field 'layAddMedicine'");
    unbinder.addMedicineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_record, "field 'layRecord' and method 'onViewClicked'");
    target.layRecord = finder.castView(view, R.id.lay_record, "field 'layRecord'");
    unbinder.recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_near_drugstore, "field 'layNearDrugstore' and method 'onViewClicked'");
    target.layNearDrugstore = finder.castView(view, R.id.lay_near_drugstore, "field 'layNearDrugstore'");
    unbinder.nearDrugstoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_all_no, "field 'layAllNo'");
    target.layAllNo = finder.castView(view, R.id.lay_all_no, "field 'layAllNo'");
    view = finder.findRequiredView(source, R.id.icon_task, "field 'iconTask'");
    // iconTask and iconTask2 are plain View fields, so they are assigned without castView.
    target.iconTask = view;
    view = finder.findRequiredView(source, R.id.info_label, "field 'infoLabel'");
    target.infoLabel = finder.castView(view, R.id.info_label, "field 'infoLabel'");
    view = finder.findRequiredView(source, R.id.tv_today_date, "field 'tvTodayDate'");
    target.tvTodayDate = finder.castView(view, R.id.tv_today_date, "field 'tvTodayDate'");
    view = finder.findRequiredView(source, R.id.lv_today, "field 'lvToday'");
    target.lvToday = finder.castView(view, R.id.lv_today, "field 'lvToday'");
    view = finder.findRequiredView(source, R.id.lay_today_none, "field 'layTodayNone'");
    target.layTodayNone = finder.castView(view, R.id.lay_today_none, "field 'layTodayNone'");
    view = finder.findRequiredView(source, R.id.icon_task2, "field 'iconTask2'");
    target.iconTask2 = view;
    view = finder.findRequiredView(source, R.id.info_label2, "field 'infoLabel2'");
    target.infoLabel2 = finder.castView(view, R.id.info_label2, "field 'infoLabel2'");
    view = finder.findRequiredView(source, R.id.tv_tomorrow_date, "field 'tvTomorrowDate'");
    target.tvTomorrowDate = finder.castView(view, R.id.tv_tomorrow_date, "field 'tvTomorrowDate'");
    view = finder.findRequiredView(source, R.id.lv_tomorrow, "field 'lvTomorrow'");
    target.lvTomorrow = finder.castView(view, R.id.lv_tomorrow, "field 'lvTomorrow'");
    view = finder.findRequiredView(source, R.id.lay_tomorrow_none, "field 'layTomorrowNone'");
    target.layTomorrowNone = finder.castView(view, R.id.lay_tomorrow_none, "field 'layTomorrowNone'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the four clickable row views from bind until unbind is called.
   */
  protected static class InnerUnbinder<T extends MedicineActivity> implements Unbinder {
    private T target;

    View remindView;

    View addMedicineView;

    View recordView;

    View nearDrugstoreView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // target is nulled after clearing, so a second unbind throws here instead of running the
      // clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Removing the listeners means the rows can no longer call back into the activity. Nulling
     * each field drops the activity's references to the views.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      remindView.setOnClickListener(null);
      target.layRemind = null;
      addMedicineView.setOnClickListener(null);
      target.layAddMedicine = null;
      recordView.setOnClickListener(null);
      target.layRecord = null;
      nearDrugstoreView.setOnClickListener(null);
      target.layNearDrugstore = null;
      target.layAllNo = null;
      target.iconTask = null;
      target.infoLabel = null;
      target.tvTodayDate = null;
      target.lvToday = null;
      target.layTodayNone = null;
      target.iconTask2 = null;
      target.infoLabel2 = null;
      target.tvTomorrowDate = null;
      target.lvTomorrow = null;
      target.layTomorrowNone = null;
    }
  }
}
