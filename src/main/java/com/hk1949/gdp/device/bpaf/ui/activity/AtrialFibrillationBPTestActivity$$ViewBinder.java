/*
 * Binds the test activity's five buttons and its content text view, routing every button click
 * through a debouncing listener to the activity's single onViewClicked handler. The returned
 * InnerUnbinder keeps each clicked view so unbind can detach those listeners and null the
 * activity's fields; it may be used only once, since a second unbind throws.
 */
package com.hk1949.gdp.device.bpaf.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.gdp.R;

public class AtrialFibrillationBPTestActivity$$ViewBinder<T extends AtrialFibrillationBPTestActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Created first so each clickable view can be recorded on it as the binding proceeds.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The description string is only used in the error raised when the layout lacks this id,
        // so a missing button fails at bind time.
        view = finder.findRequiredView(source, R.id.btn_scan_connect, "field 'btnScanConnect' and method 'onViewClicked'");
        target.btnScanConnect = finder.castView(view, R.id.btn_scan_connect, "field 'btnScanConnect'");
        // Kept on the unbinder because the activity field is nulled on unbind while the listener
        // must still be removed from this view.
        unbinder.scanConnectView = view;
        // The debouncing wrapper drops a further click until the previous one has been handled, so
        // a quick double tap does not send two commands.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_measure, "field 'btnMeasure' and method 'onViewClicked'");
        target.btnMeasure = finder.castView(view, R.id.btn_measure, "field 'btnMeasure'");
        unbinder.measureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_stop_measure, "field 'btnStopMeasure' and method 'onViewClicked'");
        target.btnStopMeasure = finder.castView(view, R.id.btn_stop_measure, "field 'btnStopMeasure'");
        unbinder.stopMeasureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_get_one_data, "field 'btnGetOneData' and method 'onViewClicked'");
        target.btnGetOneData = finder.castView(view, R.id.btn_get_one_data, "field 'btnGetOneData'");
        unbinder.getOneDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_get_all_data, "field 'btnGetAllData' and method 'onViewClicked'");
        target.btnGetAllData = finder.castView(view, R.id.btn_get_all_data, "field 'btnGetAllData'");
        unbinder.getAllDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The text view takes no listener, so it needs no view reference on the unbinder and is
        // only nulled on unbind.
        target.tvContent = finder.castView(finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'"), R.id.tv_content, "field 'tvContent'");
        return unbinder;
    }

    /**
     * Protected so a subclass binder can return its own unbinder type.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends AtrialFibrillationBPTestActivity> implements Unbinder {
        View scanConnectView;

        View measureView;

        View stopMeasureView;

        View getOneDataView;

        View getAllDataView;

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is the once-only marker: after the first unbind it is null, so a repeated
            // call fails here rather than touching cleared fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Each listener is removed through the stored view, not the target's field, and the field
         * is nulled right after, in the order the views were bound.
         */
        protected void unbind(T target) {
            scanConnectView.setOnClickListener(null);
            target.btnScanConnect = null;
            measureView.setOnClickListener(null);
            target.btnMeasure = null;
            stopMeasureView.setOnClickListener(null);
            target.btnStopMeasure = null;
            getOneDataView.setOnClickListener(null);
            target.btnGetOneData = null;
            getAllDataView.setOnClickListener(null);
            target.btnGetAllData = null;
            target.tvContent = null;
        }
    }
}
