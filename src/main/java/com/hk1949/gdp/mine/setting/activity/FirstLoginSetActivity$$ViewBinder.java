/*
 * Connects FirstLoginSetActivity's annotated fields and click handler to the views in its layout.
 * bind looks up each required view by id, casts it to the field's type and stores it on the
 * target. For the six clickable views it also records the view in the returned InnerUnbinder and
 * installs a click listener that forwards to target.onViewClicked. The unbinder later reverses
 * both steps, so it must be the same object that this bind call returned.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.widget.CommonTitle;
import com.alnelin.view.HeightView;

/**
 * Writes directly into the activity's annotated fields, so those fields must stay visible to this
 * class and cannot be private.
 */
public class FirstLoginSetActivity$$ViewBinder<T extends FirstLoginSetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    View view;
    // The unbinder is created first so that each clickable view can be recorded on it as soon as
    // it is found.
    InnerUnbinder<T> innerUnbinder = createUnbinder(target);
    // The description string names the field, and the click method when there is one, for
    // ButterKnife's error when the id is absent or the view has another type.
    view = (View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = (CommonTitle) finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = (View) finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = (ClearEditText) finder.castView(view, R.id.et_name, "field 'etName'");
    view = (View) finder.findRequiredView(source, R.id.btn_name_next, "field 'btnNameNext' and method 'onViewClicked'");
    target.btnNameNext = (Button) finder.castView(view, R.id.btn_name_next, "field 'btnNameNext'");
    // The view is kept on the unbinder so unbind can later clear this listener through it; the
    // button field itself is nulled separately.
    innerUnbinder.view2131296432 = view;
    // The debouncing listener from ButterKnife filters rapid repeat clicks. All six listeners call
    // the same onViewClicked, which branches on the view id, so that method must handle every id
    // bound with a click here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_set_name, "field 'laySetName'");
    target.laySetName = (LinearLayout) finder.castView(view, R.id.lay_set_name, "field 'laySetName'");
    // The sex choices are whole LinearLayouts, not buttons, and they get the same field-plus-click
    // binding as the buttons.
    view = (View) finder.findRequiredView(source, R.id.lay_sex_man, "field 'laySexMan' and method 'onViewClicked'");
    target.laySexMan = (LinearLayout) finder.castView(view, R.id.lay_sex_man, "field 'laySexMan'");
    innerUnbinder.view2131297171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_sex_woman, "field 'laySexWoman' and method 'onViewClicked'");
    target.laySexWoman = (LinearLayout) finder.castView(view, R.id.lay_sex_woman, "field 'laySexWoman'");
    innerUnbinder.view2131297172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_set_sex, "field 'laySetSex'");
    target.laySetSex = (LinearLayout) finder.castView(view, R.id.lay_set_sex, "field 'laySetSex'");
    view = (View) finder.findRequiredView(source, R.id.tv_year, "field 'tvYear'");
    target.tvYear = (TextView) finder.castView(view, R.id.tv_year, "field 'tvYear'");
    view = (View) finder.findRequiredView(source, R.id.view_year, "field 'viewYear'");
    target.viewYear = (HeightView) finder.castView(view, R.id.view_year, "field 'viewYear'");
    view = (View) finder.findRequiredView(source, R.id.tv_age, "field 'tvAge'");
    target.tvAge = (TextView) finder.castView(view, R.id.tv_age, "field 'tvAge'");
    view = (View) finder.findRequiredView(source, R.id.btn_year_next, "field 'btnYearNext' and method 'onViewClicked'");
    target.btnYearNext = (Button) finder.castView(view, R.id.btn_year_next, "field 'btnYearNext'");
    innerUnbinder.view2131296467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_set_year, "field 'laySetYear'");
    target.laySetYear = (LinearLayout) finder.castView(view, R.id.lay_set_year, "field 'laySetYear'");
    view = (View) finder.findRequiredView(source, R.id.tv_height, "field 'tvHeight'");
    target.tvHeight = (TextView) finder.castView(view, R.id.tv_height, "field 'tvHeight'");
    view = (View) finder.findRequiredView(source, R.id.view_height, "field 'viewHeight'");
    target.viewHeight = (HeightView) finder.castView(view, R.id.view_height, "field 'viewHeight'");
    view = (View) finder.findRequiredView(source, R.id.btn_height_complete, "field 'btnHeightComplete' and method 'onViewClicked'");
    target.btnHeightComplete = (Button) finder.castView(view, R.id.btn_height_complete, "field 'btnHeightComplete'");
    innerUnbinder.view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_set_height, "field 'laySetHeight'");
    target.laySetHeight = (LinearLayout) finder.castView(view, R.id.lay_set_height, "field 'laySetHeight'");
    view = (View) finder.findRequiredView(source, R.id.tv_weight, "field 'tvWeight'");
    target.tvWeight = (TextView) finder.castView(view, R.id.tv_weight, "field 'tvWeight'");
    view = (View) finder.findRequiredView(source, R.id.view_weight, "field 'viewWeight'");
    target.viewWeight = (HeightView) finder.castView(view, R.id.view_weight, "field 'viewWeight'");
    view = (View) finder.findRequiredView(source, R.id.btn_weight_complete, "field 'btnWeightComplete' and method 'onViewClicked'");
    target.btnWeightComplete = (Button) finder.castView(view, R.id.btn_weight_complete, "field 'btnWeightComplete'");
    innerUnbinder.view2131296465 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.lay_set_weight, "field 'laySetWeight'");
    target.laySetWeight = (LinearLayout) finder.castView(view, R.id.lay_set_weight, "field 'laySetWeight'");
    // The caller keeps this unbinder; calling unbind on it is the only path here that clears these
    // fields and listeners.
    return innerUnbinder;
  }

  /**
   * Protected and separate from bind so that a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the six views that received click listeners, so those listeners can still
   * be removed after the target reference is dropped.
   */
  protected static class InnerUnbinder<T extends FirstLoginSetActivity> implements Unbinder {
    private T target;

    View view2131296432;

    View view2131297171;

    View view2131297172;

    View view2131296467;

    View view2131296425;

    View view2131296465;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because target is set to null at the end of the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference stops the unbinder from keeping the activity reachable after
      // unbinding.
      target = null;
    }

    /**
     * Clears every bound field and removes each stored click listener, in the same order bind set
     * them. After this the activity's view fields are null, so any later use of them fails.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.etName = null;
      // Removing the listener matters because it captures target, and otherwise the view would
      // keep the activity reachable.
      view2131296432.setOnClickListener(null);
      target.btnNameNext = null;
      target.laySetName = null;
      view2131297171.setOnClickListener(null);
      target.laySexMan = null;
      view2131297172.setOnClickListener(null);
      target.laySexWoman = null;
      target.laySetSex = null;
      target.tvYear = null;
      target.viewYear = null;
      target.tvAge = null;
      view2131296467.setOnClickListener(null);
      target.btnYearNext = null;
      target.laySetYear = null;
      target.tvHeight = null;
      target.viewHeight = null;
      view2131296425.setOnClickListener(null);
      target.btnHeightComplete = null;
      target.laySetHeight = null;
      target.tvWeight = null;
      target.viewWeight = null;
      view2131296465.setOnClickListener(null);
      target.btnWeightComplete = null;
      target.laySetWeight = null;
    }
  }
}
