/*
 * Binds the views and click handlers of BloodFatActivity to its inflated layout, and releases them
 * again later. bind looks up each id in source through the Finder, casts the view to its field
 * type and stores it in the matching field of target. Seven of those views are clickable: bind
 * records each one in the InnerUnbinder and gives it a debouncing listener that forwards to
 * target.onViewClicked. The InnerUnbinder it returns holds the target and those seven views, so
 * that unbind can detach the listeners and null every field. unbind may run only once; a second
 * call throws.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;

/**
 * Holds no state of its own; everything a single binding needs to undo itself is kept in the
 * InnerUnbinder that bind returns, so one binder instance can serve any number of targets.
 */
public class BloodFatActivity$$ViewBinder<T extends BloodFatActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded in it
    // as soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails if the layout lacks the id; the description string names the field so
    // that the failure points at it, and castView then converts the view to the declared field
    // type.
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    View view;
    // The same lookup serves both the field and the click handler, which is why the description
    // names both; the local view is reused for every clickable id below.
    view = finder.<View>findRequiredView(source, R.id.iv_measure, "field 'ivMeasure' and method 'onViewClicked'");
    target.ivMeasure = finder.castView(view, R.id.iv_measure, "field 'ivMeasure'");
    // The view is kept in the unbinder, not only in target, so unbind can still reach it to remove
    // the listener even though it nulls the target field.
    unbinder.ivMeasureView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick, so a double
    // tap does not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven listeners call the same method, and onViewClicked tells them apart by the id
        // of the view passed in.
        target.onViewClicked(p0);
      }
    });
    target.tvDate = finder.castView(finder.<View>findRequiredView(source, R.id.tv_date, "field 'tvDate'"), R.id.tv_date, "field 'tvDate'");
    target.tvTotalCholesterol = finder.castView(finder.<View>findRequiredView(source, R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'"), R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'");
    target.tvTriglyceride = finder.castView(finder.<View>findRequiredView(source, R.id.tv_triglyceride, "field 'tvTriglyceride'"), R.id.tv_triglyceride, "field 'tvTriglyceride'");
    target.tvHighDensityLipoprotein = finder.castView(finder.<View>findRequiredView(source, R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'"), R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'");
    target.tvLowDensityLipoprotein = finder.castView(finder.<View>findRequiredView(source, R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'"), R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'");
    target.tvBfCondition = finder.castView(finder.<View>findRequiredView(source, R.id.tv_bf_condition, "field 'tvBfCondition'"), R.id.tv_bf_condition, "field 'tvBfCondition'");
    view = finder.<View>findRequiredView(source, R.id.iv_bf_write, "field 'ivBfWrite' and method 'onViewClicked'");
    target.ivBfWrite = finder.castView(view, R.id.iv_bf_write, "field 'ivBfWrite'");
    unbinder.ivBfWriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.iv_mediction_log, "field 'ivMedictionLog' and method 'onViewClicked'");
    target.ivMedictionLog = finder.castView(view, R.id.iv_mediction_log, "field 'ivMedictionLog'");
    unbinder.ivMedictionLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.iv_bf_log, "field 'ivBfLog' and method 'onViewClicked'");
    target.ivBfLog = finder.castView(view, R.id.iv_bf_log, "field 'ivBfLog'");
    unbinder.ivBfLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.<View>findRequiredView(source, R.id.iv_bf_report, "field 'ivBfReport' and method 'onViewClicked'");
    target.ivBfReport = finder.castView(view, R.id.iv_bf_report, "field 'ivBfReport'");
    unbinder.ivBfReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The field is a plain View, so the found view is assigned directly with no castView step.
    target.iconBfKnowledge = finder.<View>findRequiredView(source, R.id.icon_bf_knowledge, "field 'iconBfKnowledge'");
    target.tvBpKnowledge = finder.castView(finder.<View>findRequiredView(source, R.id.tv_bp_knowledge, "field 'tvBpKnowledge'"), R.id.tv_bp_knowledge, "field 'tvBpKnowledge'");
    view = finder.<View>findRequiredView(source, R.id.tv_more_knowledge, "field 'tvMoreKnowledge' and method 'onViewClicked'");
    target.tvMoreKnowledge = finder.castView(view, R.id.tv_more_knowledge, "field 'tvMoreKnowledge'");
    unbinder.tvMoreKnowledgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvKnowledge = finder.castView(finder.<View>findRequiredView(source, R.id.lv_knowledge, "field 'lvKnowledge'"), R.id.lv_knowledge, "field 'lvKnowledge'");
    target.iconBfFood = finder.<View>findRequiredView(source, R.id.icon_bf_food, "field 'iconBfFood'");
    target.tvBpFood = finder.castView(finder.<View>findRequiredView(source, R.id.tv_bp_food, "field 'tvBpFood'"), R.id.tv_bp_food, "field 'tvBpFood'");
    view = finder.<View>findRequiredView(source, R.id.tv_more_food, "field 'tvMoreFood' and method 'onViewClicked'");
    target.tvMoreFood = finder.castView(view, R.id.tv_more_food, "field 'tvMoreFood'");
    unbinder.tvMoreFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvFood = finder.castView(finder.<View>findRequiredView(source, R.id.lv_food, "field 'lvFood'"), R.id.lv_food, "field 'lvFood'");
    // The caller must keep this Unbinder and call unbind when the views go away, or the listeners
    // and field references stay in place.
    return unbinder;
  }

  /**
   * Kept protected so a subclass of this binder can return its own InnerUnbinder subclass with
   * extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target until unbind, plus the seven views that carry click listeners; the view
   * fields are package-private because bind writes them directly.
   */
  protected static class InnerUnbinder<T extends BloodFatActivity> implements Unbinder {
    private T target;

    View ivMeasureView;

    View ivBfWriteView;

    View ivMedictionLogView;

    View ivBfLogView;

    View ivBfReportView;

    View tvMoreKnowledgeView;

    View tvMoreFoodView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the guard cannot be skipped: a null target means unbind has already run, and a
     * second call fails with IllegalStateException instead of repeating the clearing.
     */
    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target after clearing both releases the activity and arms the guard above for
      // any later call.
      this.target = null;
    }

    /**
     * Clears in the same order as bind: each clickable view loses its listener through its stored
     * reference, then every target field is set to null.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      ivMeasureView.setOnClickListener(null);
      target.ivMeasure = null;
      target.tvDate = null;
      target.tvTotalCholesterol = null;
      target.tvTriglyceride = null;
      target.tvHighDensityLipoprotein = null;
      target.tvLowDensityLipoprotein = null;
      target.tvBfCondition = null;
      ivBfWriteView.setOnClickListener(null);
      target.ivBfWrite = null;
      ivMedictionLogView.setOnClickListener(null);
      target.ivMedictionLog = null;
      ivBfLogView.setOnClickListener(null);
      target.ivBfLog = null;
      ivBfReportView.setOnClickListener(null);
      target.ivBfReport = null;
      target.iconBfKnowledge = null;
      target.tvBpKnowledge = null;
      tvMoreKnowledgeView.setOnClickListener(null);
      target.tvMoreKnowledge = null;
      target.lvKnowledge = null;
      target.iconBfFood = null;
      target.tvBpFood = null;
      tvMoreFoodView.setOnClickListener(null);
      target.tvMoreFood = null;
      target.lvFood = null;
    }
  }
}
