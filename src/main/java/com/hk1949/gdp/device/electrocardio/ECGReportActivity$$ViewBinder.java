/*
 * Binds the report screen's widgets to the fields of an ECGReportActivity and later clears them.
 * bind looks up each required view by its id in the given source, casts it to the field's declared
 * type and assigns it, then returns an InnerUnbinder holding the same activity. Calling unbind on
 * that object nulls every field that bind set, so the two lists must stay in step: a field added
 * to one and not the other is either never filled or left holding a view from a layout that is
 * gone.
 */
package com.hk1949.gdp.device.electrocardio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.mikephil.charting.charts.LineChart;
import com.hk1949.gdp.R;
import com.hk1949.gdp.device.electrocardio.widget.ECGBackgroudView2;
import com.hk1949.gdp.device.electrocardio.widget.ECGHeartRateView;
import com.hk1949.gdp.device.electrocardio.widget.ECGRRView;
import com.hk1949.gdp.device.electrocardio.widget.ECGStandardView2;

public class ECGReportActivity$$ViewBinder<T extends ECGReportActivity> implements ViewBinder<T> {

  /**
   * Each lookup goes through findRequiredView, so a layout missing any of these ids makes binding
   * fail with an exception instead of leaving a null field, and castView fails the same way if the
   * view found is not of the field's type. The unbinder is created first and refers to the same
   * object the fields are written to.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.tvName = finder.castView(finder.findRequiredView(source, R.id.tvName, "field 'tvName'"), R.id.tvName, "field 'tvName'");
    target.tvDate = finder.castView(finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'"), R.id.tvDate, "field 'tvDate'");
    target.tvAge = finder.castView(finder.findRequiredView(source, R.id.tvAge, "field 'tvAge'"), R.id.tvAge, "field 'tvAge'");
    target.tvSex = finder.castView(finder.findRequiredView(source, R.id.tvSex, "field 'tvSex'"), R.id.tvSex, "field 'tvSex'");
    target.ecgStandardView1 = finder.castView(finder.findRequiredView(source, R.id.ecgStandardView1, "field 'ecgStandardView1'"), R.id.ecgStandardView1, "field 'ecgStandardView1'");
    target.ecgStandardView2 = finder.castView(finder.findRequiredView(source, R.id.ecgStandardView2, "field 'ecgStandardView2'"), R.id.ecgStandardView2, "field 'ecgStandardView2'");
    target.ecgStandardView3 = finder.castView(finder.findRequiredView(source, R.id.ecgStandardView3, "field 'ecgStandardView3'"), R.id.ecgStandardView3, "field 'ecgStandardView3'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
    target.ECGBackgroudView = finder.castView(finder.findRequiredView(source, R.id.ECGBackgroudView, "field 'ECGBackgroudView'"), R.id.ECGBackgroudView, "field 'ECGBackgroudView'");
    target.layECGFrame = finder.castView(finder.findRequiredView(source, R.id.layECGFrame, "field 'layECGFrame'"), R.id.layECGFrame, "field 'layECGFrame'");
    target.tvECGDes = finder.castView(finder.findRequiredView(source, R.id.tvECGDes, "field 'tvECGDes'"), R.id.tvECGDes, "field 'tvECGDes'");
    target.tvECGSituations = finder.castView(finder.findRequiredView(source, R.id.tvECGSituations, "field 'tvECGSituations'"), R.id.tvECGSituations, "field 'tvECGSituations'");
    // The id and the field name differ here and on the next line: the rrView and heartRateView ids
    // fill mECGRRView and mECGHeartRateView, and the quoted text used in error messages names the
    // field, not the id.
    target.mECGRRView = finder.castView(finder.findRequiredView(source, R.id.rrView, "field 'mECGRRView'"), R.id.rrView, "field 'mECGRRView'");
    target.mECGHeartRateView = finder.castView(finder.findRequiredView(source, R.id.heartRateView, "field 'mECGHeartRateView'"), R.id.heartRateView, "field 'mECGHeartRateView'");
    target.lineChartHeartRate = finder.castView(finder.findRequiredView(source, R.id.lineChartHeartRate, "field 'lineChartHeartRate'"), R.id.lineChartHeartRate, "field 'lineChartHeartRate'");
    target.lineChartSTHeight = finder.castView(finder.findRequiredView(source, R.id.lineChartSTHeight, "field 'lineChartSTHeight'"), R.id.lineChartSTHeight, "field 'lineChartSTHeight'");
    target.layShare = finder.castView(finder.findRequiredView(source, R.id.layShare, "field 'layShare'"), R.id.layShare, "field 'layShare'");
    target.layPart1 = finder.castView(finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'"), R.id.layPart1, "field 'layPart1'");
    target.layLogo = finder.castView(finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'"), R.id.layLogo, "field 'layLogo'");
    target.tvECGType = finder.castView(finder.findRequiredView(source, R.id.tvECGType, "field 'tvECGType'"), R.id.tvECGType, "field 'tvECGType'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass of this binder can return its own InnerUnbinder that clears
   * extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ECGReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * One-shot: the first call clears the fields and drops the reference to the activity, and a
     * second call finds target null and throws rather than touching the activity again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Sets the same twenty fields that bind assigned back to null, so the views of a destroyed
     * layout are no longer reachable through the activity.
     */
    protected void unbind(T target) {
      target.tvName = null;
      target.tvDate = null;
      target.tvAge = null;
      target.tvSex = null;
      target.ecgStandardView1 = null;
      target.ecgStandardView2 = null;
      target.ecgStandardView3 = null;
      target.recyclerView = null;
      target.ECGBackgroudView = null;
      target.layECGFrame = null;
      target.tvECGDes = null;
      target.tvECGSituations = null;
      target.mECGRRView = null;
      target.mECGHeartRateView = null;
      target.lineChartHeartRate = null;
      target.lineChartSTHeight = null;
      target.layShare = null;
      target.layPart1 = null;
      target.layLogo = null;
      target.tvECGType = null;
    }
  }
}
