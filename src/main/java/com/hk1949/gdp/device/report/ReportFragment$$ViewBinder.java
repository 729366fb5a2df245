/*
 * Binds five report views of a ReportFragment by resource id and returns an unbinder that clears
 * the same fields. bind looks each view up as required, casts it to its field's type and stores it
 * on the target. The InnerUnbinder then keeps the target until its single unbind call.
 */
package com.hk1949.gdp.device.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class ReportFragment$$ViewBinder<T extends ReportFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field name when the id is absent from source, so
    // every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    target.layWebViewContainer = finder.castView(view, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    view = finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'");
    target.layPart1 = finder.castView(view, R.id.layPart1, "field 'layPart1'");
    view = finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'");
    target.tvReportDate = finder.castView(view, R.id.tvReportDate, "field 'tvReportDate'");
    view = finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'");
    target.ivSharedHead = finder.castView(view, R.id.ivSharedHead, "field 'ivSharedHead'");
    view = finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'");
    target.layLogo = finder.castView(view, R.id.layLogo, "field 'layLogo'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass can supply an unbinder of its own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ReportFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // The target is dropped after the fields are cleared, so a second call throws instead of
      // touching the fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.layWebViewContainer = null;
      target.layPart1 = null;
      target.tvReportDate = null;
      target.ivSharedHead = null;
      target.layLogo = null;
    }
  }
}
