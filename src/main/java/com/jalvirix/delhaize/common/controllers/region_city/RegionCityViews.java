/*
 * Groups a region spinner and a city spinner, each with an error label, an error layout and an
 * optional read-only text view, and keeps them in step. The Builder collects the views and calls
 * the constructor. The constructor takes each spinner's existing adapter, so adapters must be
 * attached before build(). setRegions and setCities fill the lists and enable the spinners.
 * getRegionObservable listens for region picks and emits them: a real region clears both error
 * states, while a null pick empties and disables the city spinner. setReadOnlyMode swaps the
 * spinners for the plain text views.
 */
package com.jalvirix.delhaize.common.controllers.region_city;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.CitiesAdapter;
import com.jalvirix.delhaize.common.adapters.RegionsAdapter;
import com.jalvirix.delhaize.common.listeners.SpinnerInteractionListener;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.views.SpinnerWithPlaceholder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RegionCityViews {

    private SpinnerWithPlaceholder regionsSpinner;
    private SpinnerWithPlaceholder citiesSpinner;

    private RegionsAdapter regionsAdapter;
    private TextView regionError;
    private View regionErrorLayout;
    private CitiesAdapter citiesAdapter;
    private SpinnerInteractionListener onCitySelectedListener;
    /**
     * Called from the item-selected listener that getRegionObservable installs, after that
     * listener has done its own work; null means nothing is forwarded.
     */
    SpinnerInteractionListener onRegionSelectedListener;
    private TextView cityError;
    private View cityErrorLayout;
    /**
     * Both read-only views may be null, so every write to them checks for null first, and layouts
     * without these views still work.
     */
    @Nullable
    private TextView regionReadOnly;
    @Nullable
    private TextView cityReadOnly;

    public SpinnerInteractionListener getOnCitySelectedListener() {
        return onCitySelectedListener;
    }

    /**
     * The listener is stored and attached only as a touch listener; it is not installed as the
     * city spinner's item-selected listener, which setCitiesSpinnerListener sets separately.
     */
    public void setOnCitySelectedListener(SpinnerInteractionListener additionalOnCitySelectedListener) {
        this.onCitySelectedListener = additionalOnCitySelectedListener;
        citiesSpinner.setOnTouchListener(additionalOnCitySelectedListener);
    }

    /**
     * Attached here as a touch listener; its onItemSelected and onNothingSelected are reached only
     * through the listener created by getRegionObservable, so they do not fire until that
     * observable has a subscriber.
     */
    public void setOnRegionSelectedListener(SpinnerInteractionListener regionOnSelectedListener) {
        this.onRegionSelectedListener = regionOnSelectedListener;
        regionsSpinner.setOnTouchListener(regionOnSelectedListener);
    }

    public RegionCityViews(SpinnerWithPlaceholder regionsSpinner,
                           @Nullable TextView regionReadOnly,
                           TextView regionError,
                           View regionErrorLayout,
                           SpinnerWithPlaceholder citiesSpinner,
                           @Nullable TextView cityReadOnly,
                           TextView cityError,
                           View cityErrorLayout) {

        this.regionsSpinner = regionsSpinner;
        // The spinner must already hold a RegionsAdapter: another adapter type throws
        // ClassCastException here, and a missing adapter leaves null, which resetRegions,
        // setRegions and the getters later dereference.
        this.regionsAdapter = (RegionsAdapter) regionsSpinner.getAdapter();
        this.regionReadOnly = regionReadOnly;
        this.regionError = regionError;
        this.regionErrorLayout = regionErrorLayout;
        this.citiesSpinner = citiesSpinner;
        this.citiesAdapter = (CitiesAdapter) citiesSpinner.getAdapter();
        this.cityError = cityError;
        this.cityReadOnly = cityReadOnly;
        this.cityErrorLayout = cityErrorLayout;
    }

    /**
     * Each subscription replaces the region spinner's item-selected listener, so only the latest
     * subscriber receives regions, and disposing any subscription clears the listener.
     */
    public Observable<Region> getRegionObservable() {

        return Observable.<Region>create(emitter -> {
            AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the spinner rather than from position, and it may be
                    // null; a null item empties and disables the city spinner instead of emitting,
                    // and leaves the error views as they are.
                    Region region = (Region) parent.getSelectedItem();

                    if (region != null) {
                        // onNext runs synchronously before the errors are cleared, so an error a
                        // subscriber shows for this region through showRegionError or
                        // showCityError is hidden again by the two clear calls that follow.
                        emitter.onNext(region);
                        clearRegionErrors();
                        clearCityErrors();
                    } else {
                        resetCities();
                    }

                    // Forwarded after the emission or reset, for null and non-null selections
                    // alike.
                    if (onRegionSelectedListener != null) {
                        onRegionSelectedListener.onItemSelected(parent, view, position, id);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (onRegionSelectedListener != null) {
                        onRegionSelectedListener.onNothingSelected(parent);
                    }
                }
            };

            regionsSpinner.setOnItemSelectedListener(listener);

            // On dispose the listener is removed, so the spinner stops calling into the disposed
            // emitter.
            emitter.setCancellable(() -> regionsSpinner.setOnItemSelectedListener(null));
        });
    }

    public void setRegionTextReadOnly(String region) {
        if (regionReadOnly != null) regionReadOnly.setText(region);
    }

    public void setCityTextReadOnly(String city) {
        if (cityReadOnly != null) cityReadOnly.setText(city);
    }

    public void setCitiesSpinnerListener(AdapterView.OnItemSelectedListener listener) {
        citiesSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Only the adapter and the enabled state change; the error views and cityReadOnly keep what
     * they showed.
     */
    public void resetCities() {
        citiesAdapter.clear();
        citiesSpinner.setEnabled(false);
    }

    public void resetRegions() {
        regionsAdapter.clear();
        regionsSpinner.setEnabled(false);
    }

    /**
     * Hides only the error layout; the cityError label stays visible and the error background
     * remains until clearCityErrors. The read-only text shows the first city's name, and an empty
     * array gives "" while the spinner is still enabled.
     */
    public void setCities(@NonNull City[] cities) {
        cityErrorLayout.setVisibility(View.GONE);
        citiesAdapter.update(cities);
        citiesSpinner.setEnabled(true);
        if (cityReadOnly != null) {
            cityReadOnly.setText(cities.length > 0 ? cities[0].getName() : "");
        }
    }

    /**
     * Unlike setCities, this leaves the region error views untouched.
     */
    public void setRegions(@NonNull Region[] regions) {
        regionsAdapter.update(regions);
        regionsSpinner.setEnabled(true);
        if (regionReadOnly != null) {
            regionReadOnly.setText(regions.length > 0 ? regions[0].getName() : "");
        }
    }

    public City getCityAtPosition(int position) {
        return citiesAdapter.getItem(position);
    }

    /**
     * The read-only text is updated only when the adapter returns an item for the position;
     * otherwise it keeps its previous value.
     */
    public void setSelectedCity(int position) {
        citiesSpinner.setItemSelection(position);
        if (cityReadOnly != null && citiesAdapter.getItem(position) != null) {
            cityReadOnly.setText(citiesAdapter.getItem(position).getName());
        }
    }

    public void setSelectedRegion(int position) {
        regionsSpinner.setItemSelection(position);
        if (regionReadOnly != null && regionsAdapter.getItem(position) != null) {
            regionReadOnly.setText(regionsAdapter.getItem(position).getName());
        }
    }

    /**
     * Null when the spinner has no selected item.
     */
    @Nullable
    public Region getSelectedRegion() {
        return (Region) regionsSpinner.getSelectedItem();
    }

    @Nullable
    public City getSelectedCity() {
        return (City) citiesSpinner.getSelectedItem();
    }

    /**
     * Sets the text, shows the label and the layout, then applies the error background; the
     * no-argument overload changes only the background.
     */
    public void showRegionError(String error) {
        regionError.setText(error);
        regionError.setVisibility(View.VISIBLE);
        regionErrorLayout.setVisibility(View.VISIBLE);
        showRegionError();
    }

    public void showRegionError() {
        regionsSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
    }

    public void showCityError(String error) {
        cityError.setText(error);
        cityError.setVisibility(View.VISIBLE);
        cityErrorLayout.setVisibility(View.VISIBLE);
        showCityError();
    }

    public void showCityError() {
        citiesSpinner.setBackgroundResource(R.drawable.spinner_background_error_selector);
    }

    /**
     * Hides the label and the layout and restores the default background; the label text is kept
     * and reappears with the next showRegionError(String).
     */
    public void clearRegionErrors() {
        regionError.setVisibility(View.GONE);
        regionErrorLayout.setVisibility(View.GONE);
        regionsSpinner.setBackgroundResource(R.drawable.spinner_background_default);
    }

    public void clearCityErrors() {
        cityError.setVisibility(View.GONE);
        cityErrorLayout.setVisibility(View.GONE);
        citiesSpinner.setBackgroundResource(R.drawable.spinner_background_default);
    }

    /**
     * Without read-only views, passing true hides the spinners and shows nothing in their place.
     */
    public void setReadOnlyMode(boolean readOnly) {

        regionsSpinner.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        citiesSpinner.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        if (regionReadOnly != null) {
            regionReadOnly.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        }
        if (cityReadOnly != null) {
            cityReadOnly.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowPlaceholderForRegions(boolean show) {
        regionsSpinner.setShowPlaceholder(show);
    }

    public void setShowPlaceholderForCities(boolean show) {
        citiesSpinner.setShowPlaceholder(show);
    }

    /**
     * Fields that are never set reach the constructor as null. Only the read-only views can stay
     * null, because the other methods dereference every other field.
     */
    public static class Builder {
        private SpinnerWithPlaceholder regionsSpinner;
        private SpinnerWithPlaceholder citiesSpinner;
        private TextView regionReadOnly;
        private TextView regionErrorTextView;
        private View regionErrorLayout;
        private TextView cityReadOnly;
        private TextView cityErrorTextView;
        private View cityErrorLayout;

        public Builder setRegionsSpinner(SpinnerWithPlaceholder regionsSpinner) {
            this.regionsSpinner = regionsSpinner;
            return this;
        }

        public Builder setRegionReadOnly(TextView regionReadOnly) {
            this.regionReadOnly = regionReadOnly;
            return this;
        }

        public Builder setRegionErrorTextView(TextView regionErrorTextView) {
            this.regionErrorTextView = regionErrorTextView;
            return this;
        }

        public Builder setRegionErrorLayout(View regionErrorLayout) {
            this.regionErrorLayout = regionErrorLayout;
            return this;
        }

        public Builder setCitiesSpinner(SpinnerWithPlaceholder citiesSpinner) {
            this.citiesSpinner = citiesSpinner;
            return this;
        }

        public Builder setCityErrorTextView(TextView cityErrorTextView) {
            this.cityErrorTextView = cityErrorTextView;
            return this;
        }

        public Builder setCityErrorLayout(View cityErrorLayout) {
            this.cityErrorLayout = cityErrorLayout;
            return this;
        }

        public Builder setCityReadOnly(TextView cityReadOnly) {
            this.cityReadOnly = cityReadOnly;
            return this;
        }


        /**
         * Each spinner needs its adapter before this call, because the constructor reads it.
         */
        public RegionCityViews build() {
            return new RegionCityViews(
                    this.regionsSpinner,
                    this.regionReadOnly,
                    this.regionErrorTextView,
                    this.regionErrorLayout,
                    this.citiesSpinner,
                    this.cityReadOnly,
                    this.cityErrorTextView,
                    this.cityErrorLayout);

        }
    }

}
