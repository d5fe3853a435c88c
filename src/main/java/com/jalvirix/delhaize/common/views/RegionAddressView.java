/*
 * A compound view that pairs a region spinner with a city spinner that depends on it, each with
 * its own error row and read-only text label. Construction inflates the layout, attaches empty
 * adapters and leaves the city spinner disabled. A caller subscribes to getRegionObservable to
 * learn which region was picked, then passes that region's cities to setCities, which enables the
 * city spinner. A null selection clears the cities instead. Read-only mode hides both spinners and
 * shows labels that hold the first region and first city passed in.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.CitiesAdapter;
import com.jalvirix.delhaize.common.adapters.RegionsAdapter;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

import io.reactivex.Observable;

public class RegionAddressView extends LinearLayout {

    private SpinnerWithPlaceholder regionsSpinner;
    private LinearLayout regionErrorLayout;
    private TextView regionErrorTextView;

    private LinearLayout regionLayout;

    private SpinnerWithPlaceholder regionCitiesSpinner;
    private LinearLayout regionCityErrorLayout;
    private TextView regionCityErrorTextView;
    protected RegionsAdapter regionsAdapter;

    private TextView regionReadOnly;
    private TextView regionCityReadOnly;
    protected CitiesAdapter regionCitiesAdapter;

    private LinearLayout regionCityLayout;

    public RegionAddressView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public RegionAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public RegionAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RegionAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The layout is inflated into this view, so it must happen before the findViewById lookups
        // below, which would otherwise return null.
        inflate(getContext(), R.layout.view_region, this);

        setOrientation(LinearLayout.VERTICAL);


        // This module-level flag controls whether the city spinner shows a placeholder, and
        // whether the city adapter is built with one.
        boolean isShowCityPlaceholder = DelhaizeModule.isShowCityPlaceholder(getContext());


        regionLayout = (LinearLayout) findViewById(R.id.regions_layout);

        regionErrorLayout = (LinearLayout) findViewById(R.id.address_region_spinner_error_view);
        regionsSpinner = (SpinnerWithPlaceholder) findViewById(R.id.address_spinner_region);
        regionErrorTextView = (TextView) findViewById(R.id.region_spinner_extra_msg_textview);

        regionReadOnly = (TextView) findViewById(R.id.address_region_readonly);
        // The region spinner always shows its placeholder, whatever the city flag says.
        regionsSpinner.setShowPlaceholder(true);

        regionCityLayout = (LinearLayout) findViewById(R.id.region_city_layout);

        regionCityErrorLayout = (LinearLayout) findViewById(R.id.address_region_city_spinner_error_view);
        regionCitiesSpinner = (SpinnerWithPlaceholder) findViewById(R.id.address_spinner_region_city);
        regionCityErrorTextView = (TextView) findViewById(R.id.region_city_spinner_extra_msg_textview);
        regionCityReadOnly = (TextView) findViewById(R.id.address_region_city_readonly);


        // The city spinner stays disabled until setCities enables it; resetCities disables it
        // again.
        regionCitiesSpinner.setEnabled(false);
        regionCitiesSpinner.setShowPlaceholder(isShowCityPlaceholder);


        // Both adapters start with empty arrays, so each spinner has an adapter before any data
        // arrives. The city adapter gets the same placeholder flag as its spinner so that the two
        // agree.
        regionCitiesAdapter = new CitiesAdapter(getContext(), DelhaizeModule.isShowCityPlaceholder(getContext()), new City[0]);
        regionCitiesSpinner.setAdapter(regionCitiesAdapter);

        regionsAdapter = new RegionsAdapter(getContext(), new Region[0]);
        regionsSpinner.setAdapter(regionsAdapter);

        // Attributes are read only when the view is inflated from XML. A view built in code keeps
        // its spinners visible.
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RegionAddressView, defStyleAttr, defStyleRes);
            // first attribute of the RegionAddressView styleable: read-only mode
            boolean isReadOnly = typedArray.getBoolean(0, false);
            setReadOnlyMode(isReadOnly);
            // The TypedArray is recycled once its value has been read.
            typedArray.recycle();
        }

    }

    /**
     * Each subscription installs its own selection listener on the region spinner, replacing any
     * listener set before. Disposing sets the listener to null. The stream never completes and
     * only emits non-null regions.
     */
    public Observable<Region> getRegionObservable() {
        return Observable.create(
                emitter -> {

                    final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The selected item is read from the adapter view rather than looked
                            // up by position, and it can be null.
                            final Region region = (Region) parent.getSelectedItem();
                            if (region != null) {
                                emitter.onNext(region);
                                // A valid pick clears any region error row and restores the
                                // default spinner background.
                                clearRegionErrors();
                            } else {
                                // With no region, the city list is emptied and disabled so that
                                // cities from the previous region are not left selectable.
                                resetCities();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };

                    regionsSpinner.setOnItemSelectedListener(listener);
                    emitter.setCancellable(() -> regionsSpinner.setOnItemSelectedListener(null));
                }
        );
    }

    /**
     * Only the list and the enabled state change; any city error row and the read-only city text
     * stay as they were.
     */
    public void resetCities() {
        regionCitiesAdapter.clear();
        regionCitiesSpinner.setEnabled(false);
    }

    /**
     * This hides the city error row but leaves the spinner background as it is, so an error
     * background set by showCityError remains until clearCityError. An empty array leaves the
     * read-only label blank.
     */
    public void setCities(@NonNull City[] cities) {
        regionCityErrorLayout.setVisibility(View.GONE);
        regionCitiesAdapter.update(cities);
        regionCitiesSpinner.setEnabled(true);
        regionCityReadOnly.setText(cities.length > 0 ? cities[0].getName() : "");
    }

    /**
     * Unlike setCities, this does not change the spinner's enabled state. The read-only label
     * shows the first region, or an empty string for an empty array.
     */
    public void setRegions(@NonNull Region[] regions) {
        regionsAdapter.update(regions);
        regionReadOnly.setText(regions.length > 0 ? regions[0].getName() : "");
    }

    public void setSelectedCity(int position) {
        regionCitiesSpinner.setItemSelection(position);
    }

    public void setSelectedRegion(int position) {
        regionsSpinner.setItemSelection(position);
    }


    /**
     * The selected item is cast to Region; this returns null when the spinner has no selected
     * item.
     */
    @Nullable
    public Region getSelectedRegion() {
        return (Region) regionsSpinner.getSelectedItem();
    }

    @Nullable
    public City getSelectedCity() {
        return (City) regionCitiesSpinner.getSelectedItem();
    }

    /**
     * This sets the message, shows the error row, then applies the error background through the
     * no-argument overload, which changes the background only.
     */
    public void showRegionError(String error) {
        regionErrorTextView.setText(error);
        regionErrorLayout.setVisibility(VISIBLE);
        showRegionError();
    }

    public void showRegionError() {
        regionsSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
    }

    public void showCityError(String error) {
        regionCityErrorTextView.setText(error);
        regionCityErrorLayout.setVisibility(VISIBLE);
        showCityError();
    }

    public void showCityError() {
        regionCitiesSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
    }

    /**
     * This undoes both parts of showRegionError: it hides the row and restores the default
     * background.
     */
    public void clearRegionErrors() {
        regionErrorLayout.setVisibility(GONE);
        regionsSpinner.setBackgroundResource(R.drawable.spinner_background_default);
    }

    public void clearCityError() {
        regionCityErrorLayout.setVisibility(GONE);
        regionCitiesSpinner.setBackgroundResource(R.drawable.spinner_background_default);
    }

    public void enableCity(boolean enable) {
        regionCitiesSpinner.setEnabled(enable);
    }

    public void enableRegion(boolean enable) {
        regionsSpinner.setEnabled(enable);
    }

    /**
     * Spinners and read-only labels are shown in opposite states, so exactly one of each pair is
     * visible. Error rows are not touched.
     */
    public void setReadOnlyMode(boolean readOnly){
        regionsSpinner.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        regionCitiesSpinner.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        regionReadOnly.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        regionCityReadOnly.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        invalidate();
    }
}
