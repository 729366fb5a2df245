/*
 * Wires the views of a HospitalFileReportActivity to its fields and later clears them. bind looks
 * up each required view by id in the source, casts it to the field's type and stores it on the
 * target. It returns an InnerUnbinder that holds the target until unbind nulls the same eleven
 * fields.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NoScrollListView;

public class HospitalFileReportActivity$$ViewBinder<T extends HospitalFileReportActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so a subclass overriding createUnbinder can
    // supply its own cleanup.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view is not the field's type; so a layout lacking any of these ids fails binding at once.
    target.ivHead = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivHead, "field 'ivHead'"), R.id.ivHead, "field 'ivHead'");
    target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvName, "field 'tvName'"), R.id.tvName, "field 'tvName'");
    target.tvPicCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvPicCount, "field 'tvPicCount'"), R.id.tvPicCount, "field 'tvPicCount'");
    target.tvHospitalName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvHospitalName, "field 'tvHospitalName'"), R.id.tvHospitalName, "field 'tvHospitalName'");
    target.tvDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'"), R.id.tvDate, "field 'tvDate'");
    target.ivGender = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivGender, "field 'ivGender'"), R.id.ivGender, "field 'ivGender'");
    target.gridView = (NoScrollGridView) finder.castView((View) finder.findRequiredView(source, R.id.gridView, "field 'gridView'"), R.id.gridView, "field 'gridView'");
    target.layPic = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layPic, "field 'layPic'"), R.id.layPic, "field 'layPic'");
    target.tvFileCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvFileCount, "field 'tvFileCount'"), R.id.tvFileCount, "field 'tvFileCount'");
    target.layFile = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layFile, "field 'layFile'"), R.id.layFile, "field 'layFile'");
    target.lvFiles = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.lvFiles, "field 'lvFiles'"), R.id.lvFiles, "field 'lvFiles'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the bound activity only until unbind runs, so the view fields can be released.
   */
  protected static class InnerUnbinder<T extends HospitalFileReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing lets the activity be collected and marks this
      // unbinder as used.
      target = null;
    }

    /**
     * Nulls exactly the fields that bind set; keep the two lists in step when adding a view.
     */
    protected void unbind(T target) {
      target.ivHead = null;
      target.tvName = null;
      target.tvPicCount = null;
      target.tvHospitalName = null;
      target.tvDate = null;
      target.ivGender = null;
      target.gridView = null;
      target.layPic = null;
      target.tvFileCount = null;
      target.layFile = null;
      target.lvFiles = null;
    }
  }
}
