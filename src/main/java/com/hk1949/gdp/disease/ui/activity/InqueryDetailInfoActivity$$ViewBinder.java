/*
 * Binds the six views of the inquiry detail screen into the activity's fields by resource id, and
 * clears them again on unbind. bind fetches each required view through the Finder, casts it to the
 * field's widget type, and returns an InnerUnbinder that holds the target. Calling unbind on that
 * object nulls the same six fields and drops the target, so a second call fails.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class InqueryDetailInfoActivity$$ViewBinder<T extends InqueryDetailInfoActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created through an overridable method before any lookup, so a subclass can
    // supply its own. If a required view is missing, findRequiredView throws and no unbinder is
    // returned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup passes the id and a field description, so a missing or wrongly typed view
    // reports which field failed.
    target.tvInqueryName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_inquery_name, "field 'tvInqueryName'")
      , R.id.tv_inquery_name, "field 'tvInqueryName'");
    target.tvInqueryProblem = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_inquery_problem, "field 'tvInqueryProblem'")
      , R.id.tv_inquery_problem, "field 'tvInqueryProblem'");
    target.listInfo = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.list_info, "field 'listInfo'")
      , R.id.list_info, "field 'listInfo'");
    target.rbYes = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_yes, "field 'rbYes'")
      , R.id.rb_yes, "field 'rbYes'");
    target.rbNo = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_no, "field 'rbNo'")
      , R.id.rb_no, "field 'rbNo'");
    target.rgCondition = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.rg_condition, "field 'rgCondition'")
      , R.id.rg_condition, "field 'rgCondition'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the bound activity only until unbind runs; the field is the single piece of state that
   * shows whether bindings are still active.
   */
  protected static class InnerUnbinder<T extends InqueryDetailInfoActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings as already cleared, so a repeated call throws instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields that bind assigned, releasing the view references held by the
     * activity.
     */
    protected void unbind(T target) {
      target.tvInqueryName = null;
      target.tvInqueryProblem = null;
      target.listInfo = null;
      target.rbYes = null;
      target.rbNo = null;
      target.rgCondition = null;
    }
  }
}
