/*
 * Connects the blood-fat entry screen's views to the activity's fields, wires up click handling,
 * and returns an object that undoes both. bind looks up each view by resource id, casts it to the
 * field's type and stores it on the target. The five row layouts and the save button also get a
 * debouncing click listener that forwards to target.onViewClicked, and each of these six views is
 * also recorded on the InnerUnbinder. InnerUnbinder.unbind later removes those listeners and nulls
 * every bound field; a second call throws.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * T is BloodFatWriteActivity or a subclass, so the package-visible fields written here are the
 * activity's own view fields.
 */
public class BloodFatWriteActivity$$ViewBinder<T extends BloodFatWriteActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookup so that each clickable view can be recorded on it as soon as its
    // listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Reused for every view that needs both a field and a listener, because the same reference is
    // cast into the field, saved on the unbinder and given the listener.
    View view;
    // The string names the field, so a view missing from the inflated layout, or one of the wrong
    // type, can be reported by its field name when findRequiredView or castView fails.
    target.ctTitle = (CommonTitle) finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.ivHeader = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'"), R.id.iv_header, "field 'ivHeader'");
    target.tvMeasureTime = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_measure_time, "field 'tvMeasureTime'"), R.id.tv_measure_time, "field 'tvMeasureTime'");
    target.ivName = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_name, "field 'ivName'"), R.id.iv_name, "field 'ivName'");
    // The description names both the field and the handler, because this one view backs both.
    view = finder.findRequiredView(source, R.id.layout_name, "field 'layoutName' and method 'onViewClicked'");
    target.layoutName = (RelativeLayout) finder.castView(view, R.id.layout_name, "field 'layoutName'");
    // Kept on the unbinder so unbind can still reach this view after the activity's layoutName
    // field has been cleared.
    unbinder.viewLayoutName = view;
    // Every tap on this row, and on the other rows and the save button, reaches the same
    // onViewClicked, which tells them apart by view id; the debouncing wrapper keeps a quick
    // double tap from reaching it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is final in bind, so this listener holds a reference to the activity until unbind
        // removes it.
        target.onViewClicked(p0);
      }
    });
    target.tvTotalCholesterol = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'"), R.id.tv_total_cholesterol, "field 'tvTotalCholesterol'");
    target.ivTotalCholesterol = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_total_cholesterol, "field 'ivTotalCholesterol'"), R.id.iv_total_cholesterol, "field 'ivTotalCholesterol'");
    view = finder.findRequiredView(source, R.id.layout_total_cholesterol, "field 'layoutTotalCholesterol' and method 'onViewClicked'");
    target.layoutTotalCholesterol = (RelativeLayout) finder.castView(view, R.id.layout_total_cholesterol, "field 'layoutTotalCholesterol'");
    unbinder.viewLayoutTotalCholesterol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTriglyceride = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_triglyceride, "field 'tvTriglyceride'"), R.id.tv_triglyceride, "field 'tvTriglyceride'");
    target.ivTriglyceride = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_triglyceride, "field 'ivTriglyceride'"), R.id.iv_triglyceride, "field 'ivTriglyceride'");
    view = finder.findRequiredView(source, R.id.layout_triglyceride, "field 'layoutTriglyceride' and method 'onViewClicked'");
    target.layoutTriglyceride = (RelativeLayout) finder.castView(view, R.id.layout_triglyceride, "field 'layoutTriglyceride'");
    unbinder.viewLayoutTriglyceride = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHighDensityLipoprotein = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'"), R.id.tv_high_density_lipoprotein, "field 'tvHighDensityLipoprotein'");
    target.ivHighDensityLipoprotein = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_high_density_lipoprotein, "field 'ivHighDensityLipoprotein'"), R.id.iv_high_density_lipoprotein, "field 'ivHighDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.layout_high_density_lipoprotein, "field 'layoutHighDensityLipoprotein' and method 'onViewClicked'");
    target.layoutHighDensityLipoprotein = (RelativeLayout) finder.castView(view, R.id.layout_high_density_lipoprotein, "field 'layoutHighDensityLipoprotein'");
    unbinder.viewLayoutHighDensityLipoprotein = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLowDensityLipoprotein = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'"), R.id.tv_low_density_lipoprotein, "field 'tvLowDensityLipoprotein'");
    target.ivLowDensityLipoprotein = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_low_density_lipoprotein, "field 'ivLowDensityLipoprotein'"), R.id.iv_low_density_lipoprotein, "field 'ivLowDensityLipoprotein'");
    view = finder.findRequiredView(source, R.id.layout_low_density_lipoprotein, "field 'layoutLowDensityLipoprotein' and method 'onViewClicked'");
    target.layoutLowDensityLipoprotein = (RelativeLayout) finder.castView(view, R.id.layout_low_density_lipoprotein, "field 'layoutLowDensityLipoprotein'");
    unbinder.viewLayoutLowDensityLipoprotein = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The save button follows the same pattern as the rows; its taps go to the btn_save case of
    // onViewClicked.
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rootView gets no listener; the activity uses it only as the anchor for its bottom pop-up
    // windows.
    target.rootView = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.rootView, "field 'rootView'"), R.id.rootView, "field 'rootView'");
    return unbinder;
  }

  /**
   * Overridable factory, letting a binder for a subclass supply its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound activity plus the six views that received click listeners, since those
   * listeners must be removed from the views themselves.
   */
  protected static class InnerUnbinder<T extends BloodFatWriteActivity> implements Unbinder {
    /**
     * Set to null after the first unbind; that null is the only marker that the bindings are
     * already cleared.
     */
    private T target;

    /**
     * Separate from target.layoutName because unbind nulls the target's fields.
     */
    View viewLayoutName;

    View viewLayoutTotalCholesterol;

    View viewLayoutTriglyceride;

    View viewLayoutHighDensityLipoprotein;

    View viewLayoutLowDensityLipoprotein;

    View viewBtnSave;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A repeated unbind fails here instead of touching the views or fields a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Each listener is removed just before its field is nulled; because the listeners capture the
     * activity, clearing them drops the views' references to it.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.ivHeader = null;
      target.tvMeasureTime = null;
      target.ivName = null;
      viewLayoutName.setOnClickListener(null);
      target.layoutName = null;
      target.tvTotalCholesterol = null;
      target.ivTotalCholesterol = null;
      viewLayoutTotalCholesterol.setOnClickListener(null);
      target.layoutTotalCholesterol = null;
      target.tvTriglyceride = null;
      target.ivTriglyceride = null;
      viewLayoutTriglyceride.setOnClickListener(null);
      target.layoutTriglyceride = null;
      target.tvHighDensityLipoprotein = null;
      target.ivHighDensityLipoprotein = null;
      viewLayoutHighDensityLipoprotein.setOnClickListener(null);
      target.layoutHighDensityLipoprotein = null;
      target.tvLowDensityLipoprotein = null;
      target.ivLowDensityLipoprotein = null;
      viewLayoutLowDensityLipoprotein.setOnClickListener(null);
      target.layoutLowDensityLipoprotein = null;
      viewBtnSave.setOnClickListener(null);
      target.btnSave = null;
      target.rootView = null;
    }
  }
}
