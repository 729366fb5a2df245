/*
 * Binds the three horizontal ECG item views of one row of the report's list into its ViewHolder
 * and clears them again. bind fills each field from the row's view by id and fails if a view is
 * missing or of another type. The returned InnerUnbinder nulls the same three fields once, and a
 * second unbind throws.
 */
package com.hk1949.gdp.device.electrocardio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.device.electrocardio.widget.ECGHorizontalItemView;

public class ECGReportActivity$ECGAdapter$ViewHolder$$ViewBinder<T extends ECGReportActivity.ECGAdapter.ViewHolder> implements ViewBinder<T> {

  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ecgHorizontalItemView1 = finder.castView(finder.findRequiredView(source, R.id.ecgHorizontalItemView1, "field 'ecgHorizontalItemView1'"), R.id.ecgHorizontalItemView1, "field 'ecgHorizontalItemView1'");
    target.ecgHorizontalItemView2 = finder.castView(finder.findRequiredView(source, R.id.ecgHorizontalItemView2, "field 'ecgHorizontalItemView2'"), R.id.ecgHorizontalItemView2, "field 'ecgHorizontalItemView2'");
    target.ecgHorizontalItemView3 = finder.castView(finder.findRequiredView(source, R.id.ecgHorizontalItemView3, "field 'ecgHorizontalItemView3'"), R.id.ecgHorizontalItemView3, "field 'ecgHorizontalItemView3'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ECGReportActivity.ECGAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the three fields that bind set. A field added to bind but not here would keep
     * its view reachable after unbinding.
     */
    protected void unbind(T target) {
      target.ecgHorizontalItemView1 = null;
      target.ecgHorizontalItemView2 = null;
      target.ecgHorizontalItemView3 = null;
    }
  }
}
