/*
 * Wires IntelligentInqueryActivity to its layout: bind looks up three image views and one button
 * by id and casts each into the activity's field. It gives the three images debounced click
 * listeners that all forward to target.onClick. The returned InnerUnbinder keeps the three
 * clickable views so that unbind can detach their listeners and null every bound field, and it
 * allows one unbind per bind.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class IntelligentInqueryActivity$$ViewBinder<T extends com.hk1949.gdp.disease.ui.activity.IntelligentInqueryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted text names the field and the method for the error that is thrown when the layout
    // lacks this id.
    view = finder.findRequiredView(source, R.id.iv_male, "field 'ivMale' and method 'onClick'");
    target.ivMale = finder.castView(view, R.id.iv_male, "field 'ivMale'");
    // The view is kept on the unbinder so that unbind can later remove this listener.
    unbinder.ivMaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_children, "field 'ivChildren' and method 'onClick'");
    target.ivChildren = finder.castView(view, R.id.iv_children, "field 'ivChildren'");
    unbinder.ivChildrenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_female, "field 'ivFemale' and method 'onClick'");
    target.ivFemale = finder.castView(view, R.id.iv_female, "field 'ivFemale'");
    unbinder.ivFemaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The button only gets its field filled here; the activity attaches its own listener in
    // onCreate.
    view = finder.findRequiredView(source, R.id.btn_inquery, "field 'btnInquery'");
    target.btnInquery = finder.castView(view, R.id.btn_inquery, "field 'btnInquery'");
    return unbinder;
  }

  /**
   * This is protected so that a subclass can return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.hk1949.gdp.disease.ui.activity.IntelligentInqueryActivity> implements Unbinder {
    private T target;

    View ivMaleView;

    View ivChildrenView;

    View ivFemaleView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so each bind can be undone only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      ivMaleView.setOnClickListener(null);
      target.ivMale = null;
      ivChildrenView.setOnClickListener(null);
      target.ivChildren = null;
      ivFemaleView.setOnClickListener(null);
      target.ivFemale = null;
      target.btnInquery = null;
    }
  }
}
