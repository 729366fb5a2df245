/*
 * Binds the detail screen's twenty view fields by resource id and clears them again when asked.
 * bind looks up each id in source, casts the found view to the field's declared type and stores it
 * on the target, then returns an InnerUnbinder that holds the target. Calling unbind on that
 * object sets every bound field back to null and drops the target, so a second call fails. Each
 * field assigned in bind is cleared in InnerUnbinder.unbind, and the two lists track the annotated
 * fields of NewDoctorDetailInfoActivity.
 */
package com.hk1949.gdp.doctor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CircleImageView;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;

public class NewDoctorDetailInfoActivity$$ViewBinder<T extends NewDoctorDetailInfoActivity> implements ViewBinder<T> {
  /**
   * The unbinder is created before any lookup; the fields are then filled one at a time in
   * declaration order.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // searched views, so binding stops at the first missing id and the fields assigned before it
    // stay set.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    // castView converts the found View to the declared type of ctTitle; a view of another class
    // under that id makes this step fail with the same description.
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_online, "field 'tvOnline'");
    target.tvOnline = finder.castView(view, R.id.tv_online, "field 'tvOnline'");
    view = finder.findRequiredView(source, R.id.tv_deparment, "field 'tvDeparment'");
    target.tvDeparment = finder.castView(view, R.id.tv_deparment, "field 'tvDeparment'");
    view = finder.findRequiredView(source, R.id.iv_doctor, "field 'ivDoctor'");
    target.ivDoctor = finder.castView(view, R.id.iv_doctor, "field 'ivDoctor'");
    view = finder.findRequiredView(source, R.id.tv_one_info, "field 'tvOneInfo'");
    target.tvOneInfo = finder.castView(view, R.id.tv_one_info, "field 'tvOneInfo'");
    view = finder.findRequiredView(source, R.id.tv_all_info, "field 'tvAllInfo'");
    target.tvAllInfo = finder.castView(view, R.id.tv_all_info, "field 'tvAllInfo'");
    view = finder.findRequiredView(source, R.id.tv_open, "field 'tvOpen'");
    target.tvOpen = finder.castView(view, R.id.tv_open, "field 'tvOpen'");
    view = finder.findRequiredView(source, R.id.tv_close, "field 'tvClose'");
    target.tvClose = finder.castView(view, R.id.tv_close, "field 'tvClose'");
    view = finder.findRequiredView(source, R.id.lv_pic_service, "field 'lvPicService'");
    target.lvPicService = finder.castView(view, R.id.lv_pic_service, "field 'lvPicService'");
    view = finder.findRequiredView(source, R.id.lay_pic, "field 'layPic'");
    target.layPic = finder.castView(view, R.id.lay_pic, "field 'layPic'");
    view = finder.findRequiredView(source, R.id.lv_family_service, "field 'lvFamilyService'");
    target.lvFamilyService = finder.castView(view, R.id.lv_family_service, "field 'lvFamilyService'");
    view = finder.findRequiredView(source, R.id.lay_family, "field 'layFamily'");
    target.layFamily = finder.castView(view, R.id.lay_family, "field 'layFamily'");
    view = finder.findRequiredView(source, R.id.lv_followup_service, "field 'lvFollowupService'");
    target.lvFollowupService = finder.castView(view, R.id.lv_followup_service, "field 'lvFollowupService'");
    view = finder.findRequiredView(source, R.id.lay_followup, "field 'layFollowup'");
    target.layFollowup = finder.castView(view, R.id.lay_followup, "field 'layFollowup'");
    view = finder.findRequiredView(source, R.id.ratingBar_doctor_comment, "field 'ratingBarDoctorComment'");
    target.ratingBarDoctorComment = finder.castView(view, R.id.ratingBar_doctor_comment, "field 'ratingBarDoctorComment'");
    view = finder.findRequiredView(source, R.id.tv_comment_score, "field 'tvCommentScore'");
    target.tvCommentScore = finder.castView(view, R.id.tv_comment_score, "field 'tvCommentScore'");
    view = finder.findRequiredView(source, R.id.lv_comment, "field 'lvComment'");
    target.lvComment = finder.castView(view, R.id.lv_comment, "field 'lvComment'");
    view = finder.findRequiredView(source, R.id.lay_comment, "field 'layComment'");
    target.layComment = finder.castView(view, R.id.lay_comment, "field 'layComment'");
    view = finder.findRequiredView(source, R.id.tv_load_more, "field 'tvLoadMore'");
    target.tvLoadMore = finder.castView(view, R.id.tv_load_more, "field 'tvLoadMore'");
    // The caller keeps this object so the view references can be released later through unbind.
    return unbinder;
  }

  /**
   * Hook that a binder subclass can override to return its own InnerUnbinder subclass with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NewDoctorDetailInfoActivity> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // After the first unbind the target is null, so a repeated call throws instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the activity be collected even while this unbinder is still
      // held.
      target = null;
    }

    /**
     * Overridable step that nulls each view field so the activity no longer holds its views; a
     * subclass that binds more fields extends it.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.tvName = null;
      target.tvOnline = null;
      target.tvDeparment = null;
      target.ivDoctor = null;
      target.tvOneInfo = null;
      target.tvAllInfo = null;
      target.tvOpen = null;
      target.tvClose = null;
      target.lvPicService = null;
      target.layPic = null;
      target.lvFamilyService = null;
      target.layFamily = null;
      target.lvFollowupService = null;
      target.layFollowup = null;
      target.ratingBarDoctorComment = null;
      target.tvCommentScore = null;
      target.lvComment = null;
      target.layComment = null;
      target.tvLoadMore = null;
    }
  }
}
