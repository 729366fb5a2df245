/*
 * Wires an InputUricAcidActivity to its layout. bind looks up each required view by id, casts it
 * into the matching activity field, and attaches debounced click listeners to the time row and the
 * save button, both forwarding to onViewClicked. The returned InnerUnbinder keeps those two
 * clickable views so it can detach their listeners, then nulls every bound field on the activity.
 * unbind can run once; a second call throws because the target reference is cleared after the
 * first.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.CommonTitle;
import com.alnelin.view.HeightView;

public class InputUricAcidActivity$$ViewBinder<T extends InputUricAcidActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails when the id is missing from the layout and castView checks the
        // type, so a layout change that drops or retypes a view surfaces here at bind time.
        target.ctTitle = (CommonTitle) finder.castView((View) finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'"), R.id.ct_title, "field 'ctTitle'");
        target.tvMeasureTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_measure_time, "field 'tvMeasureTime'"), R.id.tv_measure_time, "field 'tvMeasureTime'");
        View view;
        view = (View) finder.findRequiredView(source, R.id.layout_time, "field 'layoutTime' and method 'onViewClicked'");
        target.layoutTime = (RelativeLayout) finder.castView(view, R.id.layout_time, "field 'layoutTime'");
        // Kept on the unbinder so the listener can be removed from the view itself without going
        // through the activity field.
        unbinder.layoutTimeView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
        // onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.viewUaValue = (HeightView) finder.castView((View) finder.findRequiredView(source, R.id.view_ua_value, "field 'viewUaValue'"), R.id.view_ua_value, "field 'viewUaValue'");
        target.tvUricAcid = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_uric_acid, "field 'tvUricAcid'"), R.id.tv_uric_acid, "field 'tvUricAcid'");
        View view1;
        view1 = (View) finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
        target.btnSave = (Button) finder.castView(view1, R.id.btn_save, "field 'btnSave'");
        unbinder.saveView = view1;
        // Same debounced forwarding as the time row; onViewClicked tells the two apart by view id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rootView = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.rootView, "field 'rootView'"), R.id.rootView, "field 'rootView'");
        return unbinder;
    }

    /**
     * Overridable hook so a subclass binder can supply its own unbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends InputUricAcidActivity> implements Unbinder {
        private T target;

        View layoutTimeView;

        View saveView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference lets the activity be released and makes a later unbind call
            // hit the guard above.
            target = null;
        }

        /**
         * Listeners are removed through the stored views, since the activity fields that also
         * point at them are nulled in the same pass.
         */
        protected void unbind(T target) {
            target.ctTitle = null;
            target.tvMeasureTime = null;
            layoutTimeView.setOnClickListener(null);
            target.layoutTime = null;
            target.viewUaValue = null;
            target.tvUricAcid = null;
            saveView.setOnClickListener(null);
            target.btnSave = null;
            target.rootView = null;
        }
    }
}
