/*
 * Binds the fragment's viewContainer field from its inflated layout and returns an unbinder that
 * clears the field again. The unbinder works once; calling unbind a second time throws.
 */
package com.hk1949.gdp.id.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class SelfDiagnosisFragment$$ViewBinder<T extends SelfDiagnosisFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // The lookup is required, so binding fails rather than leave the field null when the
        // source has no view with this ID. The cast then checks that the view is a ViewGroup.
        target.viewContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.viewContainer, "field 'viewContainer'"), R.id.viewContainer, "field 'viewContainer'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SelfDiagnosisFragment> implements Unbinder {
        private T target;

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
            target.viewContainer = null;
        }
    }
}
