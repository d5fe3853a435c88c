/*
 * Keeps a region spinner and a dependent city spinner in step through a RegionCityViews object.
 * loadRegions fetches the region list once, and initRegionsListener fetches the cities for each
 * region the user picks. Both deliver their results on the main thread to initRegionsSpinner or
 * initCitiesSpinner. Each time a list arrives, the wanted selection is applied from the stored
 * name or ISO code, and a name is preferred when one is set. The region and city arrays and the
 * ISO codes survive recreation through onSaveInstanceState and onRestoreInstanceState, and the
 * city ISO code follows the user's spinner choice.
 */
package com.jalvirix.delhaize.common.controllers.region_city;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.controllers.LoadingCallback;
import com.jalvirix.delhaize.common.controllers.OnFailedCallback;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Cities;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.api.model.user.Regions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

public class RegionCityController {

    private static final String TAG = RegionCityController.class.getSimpleName();
    /**
     * Bundle keys; the region and city entries hold ISO codes, so names set through setRegionName
     * or setCityName are not saved.
     */
    private static final String KEY_CITY = "be.delhaizeregistrationAddressFragment.city";
    private static final String KEY_CITIES = "be.delhaizeregistrationAddressFragment.cities";
    private static final String KEY_REGION = "be.delhaizeregistrationAddressFragment.region";
    private static final String KEY_REGIONS = "be.delhaizeregistrationAddressFragment.regions";

    /**
     * Last region list received; the select methods pass indices into this array to the views, so
     * the views must hold regions in the same order.
     */
    private Region[]         regions;
    private City[]           cities;
    /**
     * The ISO fields are the fallback selection keys; the name fields below take precedence when
     * non-null.
     */
    private String           regionIso;
    private String           regionName;
    private String           cityIso;
    private String           cityName;
    private RegionCityViews  regionCityViews;

    /**
     * Placeholders and the city selection listener are installed right away, so the views must be
     * usable when passed in.
     */
    public RegionCityController(RegionCityViews views) {
        this.regionCityViews = views;
        initPlaceholders();
        initCitiesSpinnerListener();
    }

    public Region getSelectedRegion() {
        return this.regionCityViews.getSelectedRegion();
    }

    public City getSelectedCity() {
        return this.regionCityViews.getSelectedCity();
    }

    public void clearCityError(){
        this.regionCityViews.clearCityErrors();
    }

    public void clearRegionErrors(){
        this.regionCityViews.clearRegionErrors();
    }

    public void setReadOnlyMode(final String regionName, final String cityName, final boolean enabled) {
        regionCityViews.setRegionTextReadOnly(regionName);
        regionCityViews.setCityTextReadOnly(cityName);
        regionCityViews.setReadOnlyMode(enabled);
    }

    public void setReadOnlyMode(final boolean enabled) {
        regionCityViews.setReadOnlyMode(enabled);
    }

    public void setRegionIso(final String regionIso) {
        this.regionIso = regionIso;
    }

    public void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    public void setCityName(final String cityName) {
        this.cityName = cityName;
    }

    /**
     * Null arrays or codes are stored as null and are skipped again on restore.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArray(KEY_REGIONS, this.regions);
        outState.putString(KEY_REGION, this.regionIso);
        outState.putParcelableArray(KEY_CITIES, this.cities);
        outState.putString(KEY_CITY, this.cityIso);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // getParcelableArray returns a Parcelable[], so elements are cast one by one; casting the
        // whole array to Region[] would throw ClassCastException.
        Parcelable[] regionParcelables = savedInstanceState.getParcelableArray(KEY_REGIONS);
        if (regionParcelables != null) {
            this.regions = new Region[regionParcelables.length];
            for (int i = 0; i < regionParcelables.length; ++i) {
                this.regions[i] = (Region) regionParcelables[i];
            }
            // Only the region spinner is refilled here; the region selection waits until the ISO
            // codes below are restored.
            setRegions(this.regions);
        }
        Parcelable[] cityParcelables = savedInstanceState.getParcelableArray(KEY_CITIES);
        if (cityParcelables != null) {
            this.cities = new City[cityParcelables.length];
            for (int i = 0; i < cityParcelables.length; ++i) {
                this.cities[i] = (City) cityParcelables[i];
            }
        }
        // Codes are read after both lists so the selection calls that follow can match against the
        // restored arrays.
        this.regionIso = savedInstanceState.getString(KEY_REGION);
        this.cityIso = savedInstanceState.getString(KEY_CITY);
        selectRegionIfExist();
        selectCityIfExist();
    }

    /**
     * The caller owns the returned Disposable and should dispose it to drop a pending request;
     * results reach initRegionsSpinner on the main thread.
     */
    public Disposable loadRegions(LoadingCallback loadingCallback, OnFailedCallback onFailedCallback){
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        return userModel.getRegions()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    if (loadingCallback != null){
                        loadingCallback.showLoading();
                    }
                })
                .map(Regions::getRegions)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((regions, throwable) -> {
                    if (loadingCallback != null){
                        loadingCallback.hideLoading();
                    }
                })
                .subscribe(this::initRegionsSpinner, throwable -> {
                    Log.e(TAG, "onRegionsLoadFailed: ", throwable);
                    if (onFailedCallback != null){
                        onFailedCallback.OnFailed(throwable);
                    }
                });
    }

    /**
     * Each region emitted by the views triggers a city request; the cities land in
     * initCitiesSpinner, and the previous city list stays in place until then.
     */
    public Disposable initRegionsListener(LoadingCallback loadingCallback, OnFailedCallback onFailedCallback){
        UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        SerialDisposable serialDisposable = new SerialDisposable();
       // A SerialDisposable lets the error handler swap in a fresh subscription while the handle
       // returned to the caller still disposes whichever one is current.
       serialDisposable.set(this.regionCityViews.getRegionObservable()
               .doOnNext(region -> {
                   if (loadingCallback != null){
                   loadingCallback.showLoading();
                   }
               })
                .observeOn(Schedulers.io())
                .flatMapMaybe(region -> userModel.getRegionCities(region.getIsoCode()))
                .map(Cities::getCities)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach(notification -> {
                    if (loadingCallback != null){
                        loadingCallback.hideLoading();
                    }
                })
                .subscribe(this::initCitiesSpinner, throwable -> {
                    Log.e(TAG, "onCitiesLoadFailed: ", throwable);
                    if (onFailedCallback != null){
                        onFailedCallback.OnFailed(throwable);
                    }
                    // the failed stream is terminated, so listen to region changes again
                    serialDisposable.set(initRegionsListener(loadingCallback, onFailedCallback));
                }));
       return serialDisposable;
    }



    /**
     * A null array clears the spinner instead of passing null to the views.
     */
    public void setRegions(Region[] regions){
        if(regions == null){
            this.regionCityViews.resetRegions();
        } else {
            this.regionCityViews.setRegions(regions);
        }
    }

    public void setCities(City[] cities){
        if(cities == null){
            this.regionCityViews.resetCities();
        } else {
            this.regionCityViews.setCities(cities);
        }
    }

    /**
     * First match wins; for regions {A, B, B}, name "B" selects index 1. No match or a null list
     * leaves the current selection untouched.
     */
    public void selectRegionByName(@NonNull String regionName){
        if(this.regions != null){
            for (int i = 0; i < this.regions.length; i++){
                Region region = this.regions[i];
                if((region != null) && regionName.equals(region.getName())){
                    this.regionCityViews.setSelectedRegion(i);
                    return;
                }
            }
        }
    }

    /**
     * Same scan as selectRegionByName but keyed on ISO code; a null code does nothing.
     */
    public void selectRegionIfExist(String regionIso){
        if(regionIso != null && regions != null){
            for (int i = 0; i < regions.length; i++){
                Region region = regions[i];
                if((region != null) && regionIso.equals(region.getIsoCode())){
                    this.regionCityViews.setSelectedRegion(i);
                    return;
                }
            }
        }
    }

    /**
     * Matches on the city name and selects the first hit; a null city list or no match changes
     * nothing.
     */
    public void selectCityByName(@NonNull String cityName){
        if(this.cities != null){
            for (int i = 0; i < this.cities.length; i++){
                City city = this.cities[i];
                if((city != null) && cityName.equals(city.getName())){
                    this.regionCityViews.setSelectedCity(i);
                    return;
                }
            }
        }
    }

    /**
     * Matches on the city ISO code; the non-null contract is required because equals is called on
     * the argument.
     */
    public void selectCityByIsoCode(@NonNull String cityIso){
        if(this.cities != null){
            for (int i = 0; i < this.cities.length; i++){
                City city = this.cities[i];
                if((city != null) && cityIso.equals(city.getIsoCode())){
                    this.regionCityViews.setSelectedCity(i);
                    return;
                }
            }
        }
    }

    public void showRegionError() {
        regionCityViews.showRegionError();
    }

    public void showRegionError(String message){
        regionCityViews.showRegionError(message);
    }

    public void showCityError() {
        regionCityViews.showCityError();
    }

    public void showCityError(String message){
        regionCityViews.showCityError(message);
    }

    /**
     * The array is stored even when null, but the views are only updated and a selection only
     * tried for a non-null list.
     */
    final void initRegionsSpinner(Region[] regions) {
        this.regions = regions;
        if (regions != null) {
            this.regionCityViews.setRegions(regions);
            selectRegionIfExist();
        }
    }

    /**
     * With regionName "X" and regionIso "BE", only the name is tried; the ISO code is used only
     * when no name is set.
     */
    private void selectRegionIfExist() {
        if (regionName != null) {
            selectRegionByName(regionName);
        } else {
            selectRegionIfExist(regionIso);
        }
    }

    /**
     * The throws clause fits the RxJava Consumer signature used by subscribe.
     */
    final void initCitiesSpinner(City[] cities) throws Exception {
        this.cities = cities;
        // Records the ISO code of the region whose cities just arrived, so saved state matches the
        // city list shown.
        Region region = regionCityViews.getSelectedRegion();
        if (region != null) {
            regionIso = region.getIsoCode();
        }
        // A null list clears the city spinner instead of leaving the previous region's cities.
        if (cities != null) {
            this.regionCityViews.setCities(cities);
        } else {
            this.regionCityViews.resetCities();
        }
        selectCityIfExist();
    }

    private void initCitiesSpinnerListener(){
        this.regionCityViews.setCitiesSpinnerListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The city is looked up through the views by spinner position, so a placeholder
                // position may yield null.
                City city = RegionCityController.this.regionCityViews.getCityAtPosition(position);
                AdapterView.OnItemSelectedListener defaultCityListener = RegionCityController.this.regionCityViews.getOnCitySelectedListener();
                if(city != null){
                    // Tracking the pick here is what keeps cityIso current for
                    // onSaveInstanceState; the error clears only on a real city.
                    RegionCityController.this.cityIso = city.getIsoCode();
                    RegionCityController.this.clearCityError();
                }
                // Forwards the event to any listener the views expose, so outside listeners still
                // fire after this one.
                if(defaultCityListener != null){
                    defaultCityListener.onItemSelected(adapterView, view, position, id);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Name wins over ISO code; with both null the city spinner keeps whatever it shows.
     */
    private void selectCityIfExist() {
        if (cityName != null) {
            selectCityByName(cityName);
        } else if (cityIso != null) {
            selectCityByIsoCode(cityIso);
        }
    }

    /**
     * Regions always get a placeholder, while the city placeholder depends on the DelhaizeModule
     * setting for the running application.
     */
    private void initPlaceholders(){
        regionCityViews.setShowPlaceholderForRegions(true);
        regionCityViews.setShowPlaceholderForCities(DelhaizeModule.isShowCityPlaceholder(BaseDelhaizeApplication.getInstance()));
    }

}
