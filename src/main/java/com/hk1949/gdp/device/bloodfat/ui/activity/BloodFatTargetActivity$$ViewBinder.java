/*
 * Wires the activity's widgets from its layout and routes their clicks. bind looks up each
 * required view by resource id, casts it into the matching activity field, and hooks the four
 * metric rows and the save button to the activity's onViewClicked through debouncing click
 * listeners. Each view that gets a listener is also kept in the returned InnerUnbinder. That
 * unbinder's unbind removes those listeners and nulls every field bind set, and a second call
 * throws.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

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

/**
 * The type bound lets the binder write the activity's package-visible widget fields directly.
 */
public class BloodFatTargetActivity$$ViewBinder<T extends BloodFatTargetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded in it right after
    // lookup; createUnbinder is the overridable hook for supplying a different unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = (CommonTitle) finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.tvTotalCholesterol = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'"), R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'");
    // One local is reused for the five clickable views, and each is stored in the unbinder before
    // its listener is set, so unbind can later remove that same listener.
    View view;
    // The description string names both the field and the click method, and findRequiredView uses
    // it in the error it raises when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.layout_total_cholesterol, "field 'layoutTotalCholesterol' and method 'onViewClicked'");
    target.layoutTotalCholesterol = (RelativeLayout) finder.castView(view, R.id.layout_total_cholesterol, "field 'layoutTotalCholesterol'");
    unbinder.totalCholesterolView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself, so a fast
    // double tap does not open two pickers or send two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTriglyceride = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_triglyceride, "field 'tvTriglyceride'"), R.id.tv_triglyceride, "field 'tvTriglyceride'");
    view = finder.findRequiredView(source, R.id.layout_triglyceride, "field 'layoutTriglyceride' and method 'onViewClicked'");
    target.layoutTriglyceride = (RelativeLayout) finder.castView(view, R.id.layout_triglyceride, "field 'layoutTriglyceride'");
    unbinder.triglycerideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHighDensityLipoprotein = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'"), R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.layout_high_density_lipoprotein, "field 'layoutHighDensityLipoprotein' and method 'onViewClicked'");
    target.layoutHighDensityLipoprotein = (RelativeLayout) finder.castView(view, R.id.layout_high_density_lipoprotein, "field 'layoutHighDensityLipoprotein'");
    unbinder.highDensityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLowDensityLipoprotein = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'"), R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.layout_low_density_lipoprotein, "field 'layoutLowDensityLipoprotein' and method 'onViewClicked'");
    target.layoutLowDensityLipoprotein = (RelativeLayout) finder.castView(view, R.id.layout_low_density_lipoprotein, "field 'layoutLowDensityLipoprotein'");
    unbinder.lowDensityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rootView gets no listener; the activity only uses it as the anchor for its bottom picker
    // popup.
    target.rootView = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.rootView, "field 'rootView'"), R.id.rootView, "field 'rootView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound activity plus the five views whose click listeners must be removed on unbind.
   */
  protected static class InnerUnbinder<T extends BloodFatTargetActivity> implements Unbinder {
    /**
     * target doubles as the bound flag: null means the bindings were already cleared.
     */
    private T target;

    View totalCholesterolView;

    View triglycerideView;

    View highDensityView;

    View lowDensityView;

    View saveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a double unbind, which would otherwise dereference the cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed through the views kept here rather than the target's fields, which are
     * nulled in the same pass, so afterwards none of these views holds a listener referring back
     * to the activity.
     */
    protected void unbind(final T target) {
      target.ctTitle = null;
      target.tvTotalCholesterol = null;
      totalCholesterolView.setOnClickListener(null);
      target.layoutTotalCholesterol = null;
      target.tvTriglyceride = null;
      triglycerideView.setOnClickListener(null);
      target.layoutTriglyceride = null;
      target.tvHighDensityLipoprotein = null;
      highDensityView.setOnClickListener(null);
      target.layoutHighDensityLipoprotein = null;
      target.tvLowDensityLipoprotein = null;
      lowDensityView.setOnClickListener(null);
      target.layoutLowDensityLipoprotein = null;
      saveView.setOnClickListener(null);
      target.btnSave = null;
      target.rootView = null;
    }
  }
}
