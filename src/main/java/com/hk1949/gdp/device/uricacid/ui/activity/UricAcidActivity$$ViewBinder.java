/*
 * Connects the views of UricAcidActivity's layout to its fields and sends their clicks to one
 * handler. bind looks up each required view by resource id, casts it to the field's type and
 * assigns it. Seven of these views also get a debouncing click listener that passes the clicked
 * view to onViewClicked. Those seven views are stored in an InnerUnbinder. The unbinder that bind
 * returns later clears their listeners and nulls every field, so bind must run before any field is
 * used, and unbind may run only once.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;

public class UricAcidActivity$$ViewBinder<T extends UricAcidActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored in it as soon as the
    // view is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails if the id is missing from the layout, and castView fails if the view
    // has another type. The quoted description only labels the error message.
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    // view holds the current clickable view so that one lookup can fill the field, be stored in
    // the unbinder and receive the listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_measure, "field 'ivMeasure' and method 'onViewClicked'");
    target.ivMeasure = (ImageView) finder.castView(view, R.id.iv_measure, "field 'ivMeasure'");
    unbinder.ivMeasureView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap runs the handler once. Every listener here passes the view on, and
    // onViewClicked switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'"), R.id.tv_date, "field 'tvDate'");
    target.tvUaValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_ua_value, "field 'tvUaValue'"), R.id.tv_ua_value, "field 'tvUaValue'");
    target.tvUaReference = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_ua_reference, "field 'tvUaReference'"), R.id.tv_ua_reference, "field 'tvUaReference'");
    target.tvUaCondition = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_ua_condition, "field 'tvUaCondition'"), R.id.tv_ua_condition, "field 'tvUaCondition'");
    view = (View) finder.findRequiredView(source, R.id.iv_ua_write, "field 'ivUaWrite' and method 'onViewClicked'");
    target.ivUaWrite = (ImageView) finder.castView(view, R.id.iv_ua_write, "field 'ivUaWrite'");
    unbinder.ivUaWriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_mediction_log, "field 'ivMedictionLog' and method 'onViewClicked'");
    target.ivMedictionLog = (ImageView) finder.castView(view, R.id.iv_mediction_log, "field 'ivMedictionLog'");
    unbinder.ivMedictionLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_ua_log, "field 'ivUaLog' and method 'onViewClicked'");
    target.ivUaLog = (ImageView) finder.castView(view, R.id.iv_ua_log, "field 'ivUaLog'");
    unbinder.ivUaLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_ua_report, "field 'ivUaReport' and method 'onViewClicked'");
    target.ivUaReport = (ImageView) finder.castView(view, R.id.iv_ua_report, "field 'ivUaReport'");
    unbinder.ivUaReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The icon fields are declared as plain View, so the found view is assigned without a cast.
    target.iconUaKnowledge = (View) finder.findRequiredView(source, R.id.icon_ua_knowledge, "field 'iconUaKnowledge'");
    target.tvBpKnowledge = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_bp_knowledge, "field 'tvBpKnowledge'"), R.id.tv_bp_knowledge, "field 'tvBpKnowledge'");
    view = (View) finder.findRequiredView(source, R.id.tv_more_knowledge, "field 'tvMoreKnowledge' and method 'onViewClicked'");
    target.tvMoreKnowledge = (TextView) finder.castView(view, R.id.tv_more_knowledge, "field 'tvMoreKnowledge'");
    unbinder.tvMoreKnowledgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvKnowledge = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_knowledge, "field 'lvKnowledge'"), R.id.lv_knowledge, "field 'lvKnowledge'");
    target.iconUaFood = (View) finder.findRequiredView(source, R.id.icon_ua_food, "field 'iconUaFood'");
    target.tvBpFood = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_bp_food, "field 'tvBpFood'"), R.id.tv_bp_food, "field 'tvBpFood'");
    view = (View) finder.findRequiredView(source, R.id.tv_more_food, "field 'tvMoreFood' and method 'onViewClicked'");
    target.tvMoreFood = (TextView) finder.castView(view, R.id.tv_more_food, "field 'tvMoreFood'");
    unbinder.tvMoreFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvFood = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_food, "field 'lvFood'"), R.id.lv_food, "field 'lvFood'");
    return unbinder;
  }

  /**
   * bind calls this once per binding. A subclass can override it to return its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the target and the clickable views. This lets unbind detach listeners through its own
   * references rather than through the target's fields, which it nulls.
   */
  protected static class InnerUnbinder<T extends UricAcidActivity> implements Unbinder {
    private T target;

    View ivMeasureView;

    View ivUaWriteView;

    View ivMedictionLogView;

    View ivUaLogView;

    View ivUaReportView;

    View tvMoreKnowledgeView;

    View tvMoreFoodView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call fails here instead of touching
      // the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is removed before its field is nulled. Afterwards the activity holds no
     * reference to its views, and the views hold no listener that captures the activity.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      ivMeasureView.setOnClickListener(null);
      target.ivMeasure = null;
      target.tvDate = null;
      target.tvUaValue = null;
      target.tvUaReference = null;
      target.tvUaCondition = null;
      ivUaWriteView.setOnClickListener(null);
      target.ivUaWrite = null;
      ivMedictionLogView.setOnClickListener(null);
      target.ivMedictionLog = null;
      ivUaLogView.setOnClickListener(null);
      target.ivUaLog = null;
      ivUaReportView.setOnClickListener(null);
      target.ivUaReport = null;
      target.iconUaKnowledge = null;
      target.tvBpKnowledge = null;
      tvMoreKnowledgeView.setOnClickListener(null);
      target.tvMoreKnowledge = null;
      target.lvKnowledge = null;
      target.iconUaFood = null;
      target.tvBpFood = null;
      tvMoreFoodView.setOnClickListener(null);
      target.tvMoreFood = null;
      target.lvFood = null;
    }
  }
}
