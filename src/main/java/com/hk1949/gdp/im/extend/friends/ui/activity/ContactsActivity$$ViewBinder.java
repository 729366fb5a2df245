/*
 * Connects a ContactsActivity to its inflated layout. bind looks up seven views by resource id,
 * casts each one to its field's type and assigns it to the activity. It also attaches a click
 * handler to four of those views that forwards to the activity's onViewClicked. The four clickable
 * views are also kept in the InnerUnbinder that bind returns. Calling unbind on it later detaches
 * those handlers and nulls every field bind set, and it may be called only once.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;

public class ContactsActivity$$ViewBinder<T extends ContactsActivity> implements ViewBinder<T> {
  /**
   * findRequiredView throws, naming the field, when an id is absent from source, so every one of
   * these views must exist in the layout. The string arguments serve only those error messages.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
    // One local is reused for each clickable view, so it is copied into the unbinder before the
    // next lookup overwrites it.
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_new_friend, "field 'layoutNewFriend' and method 'onViewClicked'");
    target.layoutNewFriend = (RelativeLayout) finder.castView(view, R.id.layout_new_friend, "field 'layoutNewFriend'");
    unbinder.newFriendView = view;
    // The debouncing wrapper drops further clicks until the current one has been processed. It
    // then passes the clicked view on, so onViewClicked can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_family, "field 'layoutFamily' and method 'onViewClicked'");
    target.layoutFamily = (RelativeLayout) finder.castView(view, R.id.layout_family, "field 'layoutFamily'");
    unbinder.familyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_my_doctor, "field 'layoutMyDoctor' and method 'onViewClicked'");
    target.layoutMyDoctor = (RelativeLayout) finder.castView(view, R.id.layout_my_doctor, "field 'layoutMyDoctor'");
    unbinder.myDoctorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The list and the red-marker text get no listener, so the unbinder keeps no reference to
    // them.
    target.lvAllContacts = (NoScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_all_contacts, "field 'lvAllContacts'"), R.id.lv_all_contacts, "field 'lvAllContacts'");
    view = (View) finder.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onViewClicked'");
    target.searchView = (LinearLayout) finder.castView(view, R.id.searchView, "field 'searchView'");
    unbinder.searchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvRedRemind = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_red_remind, "field 'tvRedRemind'"), R.id.tv_red_remind, "field 'tvRedRemind'");
    return unbinder;
  }

  /**
   * Lets a subclass supply its own InnerUnbinder; bind always goes through this hook.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus the four views whose listeners must be removed on unbind. target becomes
   * null once unbinding has run.
   */
  protected static class InnerUnbinder<T extends ContactsActivity> implements Unbinder {
    private T target;

    View newFriendView;

    View familyView;

    View myDoctorView;

    View searchLayoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call fails instead of touching fields
      // that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Each listener is detached through the unbinder's own view reference, so nulling the
     * activity's fields does not stop the detach from reaching the view.
     */
    protected void unbind(T target) {
      target.ctTitle = null;

      newFriendView.setOnClickListener(null);
      target.layoutNewFriend = null;

      familyView.setOnClickListener(null);
      target.layoutFamily = null;

      myDoctorView.setOnClickListener(null);
      target.layoutMyDoctor = null;

      target.lvAllContacts = null;

      searchLayoutView.setOnClickListener(null);
      target.searchView = null;

      target.tvRedRemind = null;
    }
  }
}
