/*
 * Links the analyze screen's fields to views in an inflated layout and sends clicks from three of
 * those views to its onViewClicked handler. bind looks up each required view by id, casts it to
 * the field's type and stores it on the target. For the add area, the re-measure button and the
 * cancel button it also installs a click listener and keeps the view in the returned unbinder.
 * Calling unbind on that unbinder detaches those listeners and nulls every field, and it may be
 * called only once.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollGridView;

/**
 * T is bounded by the activity so the binder can write its fields directly; those fields have no
 * access modifier, so the binder has to sit in the activity's package.
 */
public class BloodFatAnalyzeActivity$$ViewBinder<T extends BloodFatAnalyzeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each click view can be recorded in it as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the source, so
    // a layout missing any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'");
    target.tvTotalCholesterol = finder.castView(view, R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'");
    view = finder.findRequiredView(source, R.id.tv_triglyceride, "field 'tvTriglyceride'");
    target.tvTriglyceride = finder.castView(view, R.id.tv_triglyceride, "field 'tvTriglyceride'");
    view = finder.findRequiredView(source, R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'");
    target.tvHighDensityLipoprotein = finder.castView(view, R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'");
    target.tvLowDensityLipoprotein = finder.castView(view, R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.tv_bf_condition, "field 'tvBfCondition'");
    target.tvBfCondition = finder.castView(view, R.id.tv_bf_condition, "field 'tvBfCondition'");
    view = finder.findRequiredView(source, R.id.gv_choose, "field 'gvChoose'");
    target.gvChoose = finder.castView(view, R.id.gv_choose, "field 'gvChoose'");
    view = finder.findRequiredView(source, R.id.tv_no_dif, "field 'tvNoDif'");
    target.tvNoDif = finder.castView(view, R.id.tv_no_dif, "field 'tvNoDif'");
    // The description names both the field and the method because this one view serves as a bound
    // field and as a click source.
    view = finder.findRequiredView(source, R.id.lay_add, "field 'layAdd' and method 'onViewClicked'");
    target.layAdd = finder.castView(view, R.id.lay_add, "field 'layAdd'");
    // Kept so unbind can remove the listener; the activity's own field is nulled separately.
    unbinder.layAddView = view;
    // The debouncing listener suppresses rapid repeat taps before forwarding; all three click
    // views share onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_re_measure, "field 'btnReMeasure' and method 'onViewClicked'");
    target.btnReMeasure = finder.castView(view, R.id.btn_re_measure, "field 'btnReMeasure'");
    unbinder.btnReMeasureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle' and method 'onViewClicked'");
    target.btnCancle = finder.castView(view, R.id.btn_cancle, "field 'btnCancle'");
    unbinder.btnCancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so a subclass can supply an unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BloodFatAnalyzeActivity> implements Unbinder {
    private T target;

    View layAddView;

    View btnReMeasureView;

    View btnCancleView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call fails here because target is nulled once the first call finishes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is removed before its field is cleared, so the released views no longer call
     * back into the activity.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.tvDate = null;
      target.tvTotalCholesterol = null;
      target.tvTriglyceride = null;
      target.tvHighDensityLipoprotein = null;
      target.tvLowDensityLipoprotein = null;
      target.tvBfCondition = null;
      target.gvChoose = null;
      target.tvNoDif = null;
      layAddView.setOnClickListener(null);
      target.layAdd = null;
      btnReMeasureView.setOnClickListener(null);
      target.btnReMeasure = null;
      btnCancleView.setOnClickListener(null);
      target.btnCancle = null;
    }
  }
}
