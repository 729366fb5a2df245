/*
 * Binds the search layout and grid of the inquiry list screen into its activity's fields, and
 * releases them on unbind. bind looks up each required view by id, casts it, and returns an
 * InnerUnbinder tied to the target. unbind nulls both fields and the stored target, so a second
 * call throws.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class InqueryListActivity$$ViewBinder<T extends InqueryListActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A missing or wrongly typed view fails here with a message that names the field.
    target.layoutSearch = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_search, "field 'layoutSearch'")
      , R.id.layout_search, "field 'layoutSearch'");
    target.gridview = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.gridview, "field 'gridview'")
      , R.id.gridview, "field 'gridview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InqueryListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already been used.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.layoutSearch = null;
      target.gridview = null;
    }
  }
}
