/*
 * Links the activity's title bar and patient-info list to its fields through Finder, and returns
 * an unbinder that sets those same two fields back to null once.
 */
package com.hk1949.gdp.im.extend.patientinfo.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class PatientBasicInfoActivity$$ViewBinder<T extends PatientBasicInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in Finder's error when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lv_patient_info, "field 'lvPatientInfo'");
    target.lvPatientInfo = finder.castView(view, R.id.lv_patient_info, "field 'lvPatientInfo'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PatientBasicInfoActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind, target is null, so a second call fails here instead of clearing
      // the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind assigns; a view added to bind needs a matching null
     * here.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvPatientInfo = null;
    }
  }
}
