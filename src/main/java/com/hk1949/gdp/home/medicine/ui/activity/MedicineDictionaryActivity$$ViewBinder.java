/*
 * Attaches the six views of MedicineDictionaryActivity's layout to its fields, and detaches them
 * again. ButterKnife.bind in the activity reaches bind here. bind looks up each view by resource
 * id, casts it to the field's type and stores it, then returns an InnerUnbinder that holds the
 * activity. Calling unbind on that object nulls the same six fields. bind must run after the
 * layout is set, because every lookup is required.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class MedicineDictionaryActivity$$ViewBinder<T extends MedicineDictionaryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup but returned only once all six views are found. A
    // missing id makes findRequiredView throw, and the field string passed with it names the field
    // in the error.
    InnerUnbinder unbinder = createUnbinder(target);
    target.ctTitle = finder.castView(finder.<View>findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.tabIndicator = finder.castView(finder.<View>findRequiredView(source, R.id.tab_indicator, "field 'tabIndicator'"), R.id.tab_indicator, "field 'tabIndicator'");
    target.foodListPager = finder.castView(finder.<View>findRequiredView(source, R.id.foodListPager, "field 'foodListPager'"), R.id.foodListPager, "field 'foodListPager'");
    target.etSearchContent = finder.castView(finder.<View>findRequiredView(source, R.id.et_search_content, "field 'etSearchContent'"), R.id.et_search_content, "field 'etSearchContent'");
    target.ivSearch = finder.castView(finder.<View>findRequiredView(source, R.id.iv_search, "field 'ivSearch'"), R.id.iv_search, "field 'ivSearch'");
    target.rlSearch = finder.castView(finder.<View>findRequiredView(source, R.id.rl_search, "field 'rlSearch'"), R.id.rl_search, "field 'rlSearch'");
    return unbinder;
  }

  /**
   * Being protected, this can be overridden to return an InnerUnbinder subclass whose unbind(T)
   * clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MedicineDictionaryActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind nulls target, so a second call throws here instead of clearing the fields
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.tabIndicator = null;
      target.foodListPager = null;
      target.etSearchContent = null;
      target.ivSearch = null;
      target.rlSearch = null;
    }
  }
}
