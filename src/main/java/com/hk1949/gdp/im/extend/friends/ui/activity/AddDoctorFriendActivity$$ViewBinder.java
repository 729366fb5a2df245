/*
 * Wires the views of AddDoctorFriendActivity. bind looks up each required view in the source by id
 * and stores it in the activity's fields. Six of those views get a click listener that forwards to
 * the activity's single onViewClicked. The returned InnerUnbinder keeps its own reference to each
 * clickable view, so it can detach the listeners later. unbind then nulls the activity's fields.
 * It works only once, because the stored target is cleared after the first call.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;

public class AddDoctorFriendActivity$$ViewBinder<T extends AddDoctorFriendActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookup, so each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // ctTitle gets no listener here; the activity sets its title callback itself in initEvent.
    // findRequiredView throws if the id is not in the inflated layout, and the message names the
    // field.
    target.ctTitle = finder.castView(finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    View view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onViewClicked'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
    unbinder.searchViewView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled. A double tap therefore starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_my_eq, "field 'layMyEq' and method 'onViewClicked'");
    target.layMyEq = finder.castView(view, R.id.lay_my_eq, "field 'layMyEq'");
    unbinder.layMyEqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_my_info, "field 'layMyInfo' and method 'onViewClicked'");
    target.layMyInfo = finder.castView(view, R.id.lay_my_info, "field 'layMyInfo'");
    unbinder.layMyInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_may_know, "field 'layMayKnow' and method 'onViewClicked'");
    target.layMayKnow = finder.castView(view, R.id.lay_may_know, "field 'layMayKnow'");
    unbinder.layMayKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_phone, "field 'layPhone' and method 'onViewClicked'");
    target.layPhone = finder.castView(view, R.id.lay_phone, "field 'layPhone'");
    unbinder.layPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_search, "field 'laySearch' and method 'onViewClicked'");
    target.laySearch = finder.castView(view, R.id.lay_search, "field 'laySearch'");
    unbinder.laySearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * A protected factory, so a subclass binder can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.hk1949.gdp.im.extend.friends.ui.activity.AddDoctorFriendActivity> implements Unbinder {
    /**
     * Doubles as the already-cleared flag: it becomes null after the first unbind.
     */
    private T target;

    View searchViewView;

    View layMyEqView;

    View layMyInfoView;

    View layMayKnowView;

    View layPhoneView;

    View laySearchView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails loudly here instead of touching fields that are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is detached through the unbinder's own view reference before the matching
     * activity field is nulled. This leaves no view pointing back at the activity.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      searchViewView.setOnClickListener(null);
      target.searchView = null;
      layMyEqView.setOnClickListener(null);
      target.layMyEq = null;
      layMyInfoView.setOnClickListener(null);
      target.layMyInfo = null;
      layMayKnowView.setOnClickListener(null);
      target.layMayKnow = null;
      layPhoneView.setOnClickListener(null);
      target.layPhone = null;
      laySearchView.setOnClickListener(null);
      target.laySearch = null;
    }
  }
}
