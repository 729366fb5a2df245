/*
 * Attaches the title bar and the explanation WebView of MedicineRecordExplainActivity's layout to
 * their fields by id. Its InnerUnbinder nulls those two fields again.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class MedicineRecordExplainActivity$$ViewBinder<T extends MedicineRecordExplainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // ct_title and web_explain are both required. If either is missing from the layout, bind
    // throws and returns no unbinder.
    InnerUnbinder unbinder = createUnbinder(target);
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.mWebview = finder.castView(finder.<View>findRequiredView(source, R.id.web_explain, "field 'mWebview'"), R.id.web_explain, "field 'mWebview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MedicineRecordExplainActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, since the first call nulls target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.mWebview = null;
    }
  }
}
