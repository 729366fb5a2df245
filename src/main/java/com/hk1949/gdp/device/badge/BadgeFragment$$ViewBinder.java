/*
 * Assigns the five view fields of a BadgeFragment from views looked up by id in the given source,
 * and returns an unbinder that later sets those same fields to null. Each field is looked up with
 * findRequiredView and then cast to its type with castView. createUnbinder is the hook that picks
 * the unbinder class.
 */
package com.hk1949.gdp.device.badge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class BadgeFragment$$ViewBinder<T extends BadgeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup and holds the target it will later clear.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.layWebViewContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'"), R.id.layWebViewContainer, "field 'layWebViewContainer'");
    target.tvReportDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'"), R.id.tvReportDate, "field 'tvReportDate'");
    target.ivSharedHead = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'"), R.id.ivSharedHead, "field 'ivSharedHead'");
    target.layPart1 = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'"), R.id.layPart1, "field 'layPart1'");
    target.layLogo = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'"), R.id.layLogo, "field 'layLogo'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BadgeFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so the bindings can be cleared only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference frees the fragment and marks this unbinder as spent.
      target = null;
    }

    /**
     * Must null exactly the fields that bind assigns.
     */
    protected void unbind(T target) {
      target.layWebViewContainer = null;
      target.tvReportDate = null;
      target.ivSharedHead = null;
      target.layPart1 = null;
      target.layLogo = null;
    }
  }
}
