/*
 * Binds the uric acid analysis screen's views into the activity's fields and routes clicks on the
 * add layout and the two buttons to onViewClicked. bind looks up and casts each view by id, then
 * returns an InnerUnbinder. The unbinder keeps the target and the three clickable views so that a
 * single later unbind call can null the fields and detach the listeners.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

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
 * T is bounded by the activity so the generated code can assign its package-visible fields
 * directly.
 */
public class UricAcidAnalyzeActivity$$ViewBinder<T extends UricAcidAnalyzeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView raises an error when the id is not in the inflated layout, and the
    // description string names the field in that error; castView does the same when the view's
    // type does not match.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = (CommonTitle) finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_ua_value, "field 'tvUaValue'");
    target.tvUaValue = (TextView) finder.castView(view, R.id.tv_ua_value, "field 'tvUaValue'");
    view = finder.findRequiredView(source, R.id.tv_ua_reference, "field 'tvUaReference'");
    target.tvUaReference = (TextView) finder.castView(view, R.id.tv_ua_reference, "field 'tvUaReference'");
    view = finder.findRequiredView(source, R.id.tv_ua_condition, "field 'tvUaCondition'");
    target.tvUaCondition = (TextView) finder.castView(view, R.id.tv_ua_condition, "field 'tvUaCondition'");
    view = finder.findRequiredView(source, R.id.gv_choose, "field 'gvChoose'");
    target.gvChoose = (NoScrollGridView) finder.castView(view, R.id.gv_choose, "field 'gvChoose'");
    view = finder.findRequiredView(source, R.id.tv_no_dif, "field 'tvNoDif'");
    target.tvNoDif = (TextView) finder.castView(view, R.id.tv_no_dif, "field 'tvNoDif'");
    view = finder.findRequiredView(source, R.id.lay_add, "field 'layAdd' and method 'onViewClicked'");
    target.layAdd = (LinearLayout) finder.castView(view, R.id.lay_add, "field 'layAdd'");
    // The clickable view is kept in the unbinder because unbind nulls target.layAdd before it
    // detaches the listener.
    unbinder.layAddView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_re_measure, "field 'btnReMeasure' and method 'onViewClicked'");
    target.btnReMeasure = (Button) finder.castView(view, R.id.btn_re_measure, "field 'btnReMeasure'");
    unbinder.btnReMeasureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle' and method 'onViewClicked'");
    target.btnCancle = (Button) finder.castView(view, R.id.btn_cancle, "field 'btnCancle'");
    unbinder.btnCancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so a binder for a subclass can return its own InnerUnbinder subclass with extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends UricAcidAnalyzeActivity> implements Unbinder {
    private T target;

    View layAddView;

    View btnReMeasureView;

    View btnCancleView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first call, so a second unbind throws instead of clearing
      // the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Fields are cleared first and the listeners second, using the saved views rather than the
     * fields that were just nulled.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.tvDate = null;
      target.tvUaValue = null;
      target.tvUaReference = null;
      target.tvUaCondition = null;
      target.gvChoose = null;
      target.tvNoDif = null;
      target.layAdd = null;
      target.btnReMeasure = null;
      target.btnCancle = null;

      layAddView.setOnClickListener(null);
      btnReMeasureView.setOnClickListener(null);
      btnCancleView.setOnClickListener(null);
    }
  }
}
