/*
 * Links SearchSomebodyActivity's title, search box and result list fields to their views by id,
 * failing when any of the three ids is missing from the layout. No listeners are attached, so the
 * returned InnerUnbinder only has to null the fields. It rejects a second unbind by checking
 * whether target was already cleared.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.widget.CommonTitle;

public class SearchSomebodyActivity$$ViewBinder<T extends SearchSomebodyActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.lv_somebody, "field 'lvSomebody'");
    target.lvSomebody = finder.castView(view, R.id.lv_somebody, "field 'lvSomebody'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchSomebodyActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target null and throws, so each bind pairs with exactly one unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.etSearch = null;
      target.lvSomebody = null;
    }
  }
}
