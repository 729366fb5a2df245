/*
 * Binds the activity's view fields to the views with matching ids in the layout and routes
 * save-button clicks to onViewClicked. bind looks up each required view, casts it to the field's
 * type and assigns it. It then returns an InnerUnbinder that keeps the save button so its listener
 * can be removed later. unbind clears every bound field and the click listener, and a second
 * unbind call throws.
 */
package com.hk1949.gdp.home.discomfort;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class AddDiscomfortActivity$$ViewBinder<T extends AddDiscomfortActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    // findRequiredView fails with a message naming the field when the layout lacks the id, so each
    // of these ids must exist in the activity's layout.
    target.ctTitle = finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.gvDiscomfort = finder.castView(finder.findRequiredView(source, R.id.gv_discomfort, "field 'gvDiscomfort'"), R.id.gv_discomfort, "field 'gvDiscomfort'");
    target.gvAbout = finder.castView(finder.findRequiredView(source, R.id.gv_about, "field 'gvAbout'"), R.id.gv_about, "field 'gvAbout'");
    target.etOtherDiscomfort = finder.castView(finder.findRequiredView(source, R.id.et_other_discomfort, "field 'etOtherDiscomfort'"), R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort' and method 'onViewClicked'");
    target.btnSaveDiscomfort = finder.castView(view, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort'");
    // The button view is kept separately because unbind nulls the target's field but still needs
    // the view to detach its click listener.
    unbinder.btnSaveDiscomfortView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which then
    // forwards to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddDiscomfortActivity> implements Unbinder {
    private T target;

    View btnSaveDiscomfortView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is set to null after the first unbind, so a repeated call is rejected here instead
      // of touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.gvDiscomfort = null;
      target.gvAbout = null;
      target.etOtherDiscomfort = null;
      // Removing the listener drops the anonymous class's reference to the activity held by the
      // button.
      btnSaveDiscomfortView.setOnClickListener(null);
      target.btnSaveDiscomfort = null;
    }
  }
}
