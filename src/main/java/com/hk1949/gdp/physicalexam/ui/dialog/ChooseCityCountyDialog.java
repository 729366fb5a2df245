/*
 * Shows a dialog with two wheels: one lists cities and the other lists the counties of the
 * selected city. Pressing the confirm button reports the chosen pair. setCities copies the
 * supplied list, rebuilds the city wheel, and selects the first city and its first county. Turning
 * the city wheel swaps in a fresh county adapter and resets the county to the first one. Both
 * adapters read the dialog's cities list and selectedCity field directly, so these fields decide
 * what the wheels show. The city list starts empty, so setCities must run before the wheels are
 * used.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.byl.datepicker.wheelview.adapter.WheelViewAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.County;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityCountyDialog extends Dialog {
    /**
     * The dialog's own copy of the caller's cities. It is only cleared and refilled, never
     * reassigned, and CitiesAdapter reads it by index.
     */
    private List<City> cities;

    private WheelView citiesView;
    private WheelView countiesView;

    private View cancelButton;
    private View sureButton;

    private WheelViewAdapter citiesAdapter;
    private WheelViewAdapter countiesAdapter;

    /**
     * Either selection may be null: selectedCity when the list is empty, and selectedCounty when
     * the city has no counties. Both are passed to the listener as they stand.
     */
    private City selectedCity;
    private County selectedCounty;

    private OnSelectCountyListener onSelectCountyListener;

    private Context context;

    public ChooseCityCountyDialog(Context context) {
        super(context, R.style.dialog_warn);
        cities = new ArrayList<>();
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_city_county);

        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        citiesView = (WheelView) findViewById(R.id.cities);
        countiesView = (WheelView) findViewById(R.id.counties);
        cancelButton = findViewById(R.id.btn_cancel);
        sureButton = findViewById(R.id.btn_yes);
    }

    private void initValue() {

    }

    private void initEvent() {
        citiesView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Wheel rows map one-to-one onto list indexes, so newValue indexes cities
                // directly. The county is reset afterwards because getDefaultSelectedCounty reads
                // the city that was just set.
                setSelectedCity(cities.get(newValue));
                setSelectedCounty(getDefaultSelectedCounty());
            }
        });

        countiesView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The row index is applied to the current city's county list, the same list that
                // CountiesAdapter shows.
                setSelectedCounty(selectedCity.getCountys().get(newValue));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCityCountyDialog.this.cancel();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs. The callback receives the last
                // wheel selections, which can include nulls.
                ChooseCityCountyDialog.this.cancel();
                if (onSelectCountyListener != null) {
                    onSelectCountyListener.onSelectCounty(selectedCity, selectedCounty);
                }
            }
        });
    }

    public void setCities(List<City> cities) {
        // Clearing and refilling keeps the same list instance. A null argument leaves the city
        // wheel empty, and both selections then become null.
        this.cities.clear();
        if (cities != null) {
            this.cities.addAll(cities);
        }
        // A new adapter is built on each call so that the wheel reads the item count of the
        // refilled list.
        citiesAdapter = new CitiesAdapter(context);
        citiesView.setViewAdapter(citiesAdapter);
        setSelectedCity(getDefaultSelectedCity());
        setSelectedCounty(getDefaultSelectedCounty());
    }

    public void setOnSelectCountyListener(OnSelectCountyListener onSelectCountyListener) {
        this.onSelectCountyListener = onSelectCountyListener;
    }

    private City getDefaultSelectedCity() {
        return cities.isEmpty() ? null : cities.get(0);
    }

    /**
     * Returns null when no city is selected or the city's county list is null or empty.
     */
    private County getDefaultSelectedCounty() {
        if (this.selectedCity != null && this.selectedCity.getCountys() != null
                && !this.selectedCity.getCountys().isEmpty()) {
            return this.selectedCity.getCountys().get(0);
        }
        return null;
    }

    private void setSelectedCity(City city) {
        // Changing city always rebuilds the county wheel but leaves selectedCounty as it was, so
        // callers set the county afterwards.
        selectedCity = city;
        showCountiesOfSelectedCity();
    }

    private void setSelectedCounty(County county) {
        selectedCounty = county;
    }

    private void showCountiesOfSelectedCity() {
        // The adapter is recreated rather than notified. The wheel returns to row 0, matching the
        // index that getDefaultSelectedCounty picks.
        countiesAdapter = new CountiesAdapter(context);
        countiesView.setViewAdapter(countiesAdapter);
        countiesView.setCurrentItem(0);
    }

    private class CitiesAdapter extends AbstractWheelTextAdapter {
        protected CitiesAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return cities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return cities.get(index).getCityName();
        }
    }

    private class CountiesAdapter extends AbstractWheelTextAdapter {
        protected CountiesAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            // A city with a null county list shows an empty wheel, and so does a city with an
            // empty list.
            return selectedCity == null || selectedCity.getCountys() == null ? 0 : selectedCity.getCountys().size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return selectedCity.getCountys().get(index).getCountyName();
        }
    }

    public interface OnSelectCountyListener {
        void onSelectCounty(City city, County county);
    }
}
