/*
 * Looks up the activity's title bar, text field, list and save button by resource id, casts each
 * one and stores it in the activity's fields, then sends clicks on the save button to
 * onViewClicked. bind returns an InnerUnbinder that holds the target and the button view. Its
 * unbind nulls those fields and detaches the click listener, and a second call throws because the
 * target reference has already been cleared.
 */
package com.hk1949.gdp.home.discomfort;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class NewAddDiscomfortActivity$$ViewBinder<T extends NewAddDiscomfortActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so every id
    // must exist in the content view before bind runs.
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.etOtherDiscomfort = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_other_discomfort, "field 'etOtherDiscomfort'"), R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    target.lvDiscomfort = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_discomfort, "field 'lvDiscomfort'"), R.id.lv_discomfort, "field 'lvDiscomfort'");
    view = (View) finder.findRequiredView(source, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort' and method 'onViewClicked'");
    target.btnSaveDiscomfort = (Button) finder.castView(view, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort'");
    // The button view is kept here so unbind can remove its click listener without going back
    // through the target.
    unbinder.btnSaveDiscomfortView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeated taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NewAddDiscomfortActivity> implements Unbinder {
    private T target;

    View btnSaveDiscomfortView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Nulling target after the first unbind marks this unbinder as spent, so a repeat call stops
      // here instead of clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.etOtherDiscomfort = null;
      target.lvDiscomfort = null;

      btnSaveDiscomfortView.setOnClickListener(null);
      target.btnSaveDiscomfort = null;
    }
  }
}
