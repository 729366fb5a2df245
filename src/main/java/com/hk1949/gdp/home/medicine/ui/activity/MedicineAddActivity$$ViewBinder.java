/*
 * Binds the activity's view fields and wires its three clickable views (the add-medicine row, the
 * date row and the save button) to onViewClicked. Each required view is looked up by id in the
 * source and cast into the matching field of the target. The returned InnerUnbinder keeps those
 * three clickable views so it can later detach their listeners and null every field. It may be
 * unbound only once.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NoScrollListView;

public class MedicineAddActivity$$ViewBinder<T extends MedicineAddActivity> implements ViewBinder<T> {
  /**
   * The description string passed with each id names the field and method in the error Butter
   * Knife raises when the layout lacks that id, so a missing or renamed id fails here rather than
   * later as a null field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    target.lvListView = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_listView, "field 'lvListView'"), R.id.lv_listView, "field 'lvListView'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_AddMedic, "field 'layoutAddMedic' and method 'onViewClicked'");
    target.layoutAddMedic = (LinearLayout) finder.castView(view, R.id.layout_AddMedic, "field 'layoutAddMedic'");
    // The view is kept on the unbinder because the target's field is nulled during unbind, and the
    // listener still has to be removed from this same view.
    unbinder.layoutAddMedicView = view;
    // The debouncing listener drops rapid repeat taps, so for example two fast taps on save do not
    // start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.layoutRoot = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'"), R.id.layout_root, "field 'layoutRoot'");
    target.tvEatDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_eat_date, "field 'tvEatDate'"), R.id.tv_eat_date, "field 'tvEatDate'");
    view = (View) finder.findRequiredView(source, R.id.lay_eat_date, "field 'layEatDate' and method 'onViewClicked'");
    target.layEatDate = (RelativeLayout) finder.castView(view, R.id.lay_eat_date, "field 'layEatDate'");
    unbinder.layEatDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.gvChoose = (NoScrollGridView) finder.castView((View) finder.findRequiredView(source, R.id.gv_choose, "field 'gvChoose'"), R.id.gv_choose, "field 'gvChoose'");
    target.etInport = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_inport, "field 'etInport'"), R.id.et_inport, "field 'etInport'");
    view = (View) finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    return unbinder;
  }

  /**
   * Factory hook so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MedicineAddActivity> implements Unbinder {
    private T target;

    View layoutAddMedicView;

    View layEatDateView;

    View btnSaveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbind may run only once: target is set to null below, and a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each clickable view has its listener removed before its field is nulled, which releases the
     * anonymous listeners that hold the activity.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvListView = null;
      layoutAddMedicView.setOnClickListener(null);
      target.layoutAddMedic = null;
      target.layoutRoot = null;
      target.tvEatDate = null;
      layEatDateView.setOnClickListener(null);
      target.layEatDate = null;
      target.gvChoose = null;
      target.etInport = null;
      btnSaveView.setOnClickListener(null);
      target.btnSave = null;
    }
  }
}
