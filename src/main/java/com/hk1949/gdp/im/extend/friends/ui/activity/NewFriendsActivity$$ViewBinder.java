/*
 * Connects NewFriendsActivity's annotated fields to the views of its inflated layout and wires the
 * two clickable rows to its onViewClicked handler. bind looks up each view by id, casts it into
 * the matching field, and returns an InnerUnbinder that holds the two views given listeners. That
 * unbinder's unbind later detaches those listeners and nulls every field, and it may run only once
 * per bind.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.MySwipeMenuListView;
import com.hk1949.gdp.widget.NoScrollListView;

public class NewFriendsActivity$$ViewBinder<T extends NewFriendsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the views that get click listeners can be stored on it as
    // they are found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, using the description string, when the id is absent, so all five ids
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onViewClicked'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
    unbinder.searchView = view;
    // The debouncing listener drops clicks that follow too quickly, so a fast double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_add_phone_people, "field 'layAddPhonePeople' and method 'onViewClicked'");
    target.layAddPhonePeople = finder.castView(view, R.id.lay_add_phone_people, "field 'layAddPhonePeople'");
    unbinder.layAddPhonePeople = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_new_doc_friends, "field 'lvNewDocFriends'");
    target.lvNewDocFriends = finder.castView(view, R.id.lv_new_doc_friends, "field 'lvNewDocFriends'");
    view = finder.findRequiredView(source, R.id.lv_somebody, "field 'lvSomebody'");
    target.lvSomebody = finder.castView(view, R.id.lv_somebody, "field 'lvSomebody'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Remembers the target and the two listener-bearing views; target becomes null after the first
   * unbind, which is how a second call is detected.
   */
  protected static class InnerUnbinder<T extends NewFriendsActivity> implements Unbinder {
    private T target;

    View searchView;

    View layAddPhonePeople;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      // Each listener is removed before its field is nulled, so the views stop holding listeners
      // that reference the activity.
      searchView.setOnClickListener(null);
      target.searchView = null;
      layAddPhonePeople.setOnClickListener(null);
      target.layAddPhonePeople = null;
      target.lvNewDocFriends = null;
      target.lvSomebody = null;
    }
  }
}
