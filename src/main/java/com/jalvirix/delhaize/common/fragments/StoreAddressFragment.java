/*
 * Shows one store's name, address, brand logo and distance. The host sets the store code and
 * distance text before the fragment starts. onStart asks StoreModel to look the store up by that
 * code. The result arrives later as a StoreDatabaseLookupCompleteEvent in storeRetrieved, which
 * moves to the UI thread, keeps the first returned store only if its code matches, and then fills
 * the views. The views are found through the activity at that point, not when the layout is
 * inflated.
 */
package com.jalvirix.delhaize.common.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreAddress;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.network.otto.stores.StoreDatabaseLookupCompleteEvent;
import com.jalvirix.delhaize.common.utils.ViewStoreUtils;
import com.squareup.otto.Subscribe;

public class StoreAddressFragment extends BaseFragment {

    /**
     * Code of the store to display. It must be set before onStart, because both the lookup and the
     * match check in storeRetrieved use it.
     */
    private String storeCode;
    /**
     * Distance as ready-made text, shown followed by the km label. Empty, "0" or "0.0" hides it
     * instead.
     */
    private String distance;

    private ImageView mLogoView;
    private TextView storeName;
    private TextView storeDistance;
    private TextView storeAddress1;
    private TextView storeAddress2;

    private Store selectedStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_store_address, container, false);
        ((BaseDelhaizeApplication) getActivity().getApplicationContext())
                .getFontManager().setFont(fragmentView);

        return fragmentView;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public void setDistance(String storeDistance) {
        this.distance = storeDistance;
    }

    @Override
    public void onStart() {
        super.onStart();
        StoreModel storeModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(
                StoreModel.class);
        // The store is not returned here; it comes back asynchronously through storeRetrieved.
        storeModel.lookupStoreById(storeCode);
    }

    @Subscribe
    public void storeRetrieved(final StoreDatabaseLookupCompleteEvent completeEvent) {
        // The event may be delivered off the main thread, and views may only be touched on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Store[] stores = completeEvent.getStores();

                // Only the first store counts, and only when its code equals storeCode, so lookup
                // results for other codes on the same event type are ignored.
                if(stores != null && stores.length > 0 && stores[0].getCode().equals(storeCode)){
                    selectedStore = stores[0];
                    initialiseUi();
                }
            }
        });
    }

    private void setLogoView(Store store){
        String groceryStoreType = store.getGroceryStoreType();
        if(groceryStoreType != null){
            int resource = ViewStoreUtils.findResourceIcon(groceryStoreType);
            // findResourceIcon gives -1 when no icon is known for the type; the logo is then left
            // as the layout defines it.
            if(resource!=-1) {
                Drawable linkIcon = getResources().getDrawable(resource);
                mLogoView.setImageDrawable(linkIcon);}
        }
    }

    private void initialiseUi() {

        // These views are looked up through the activity, so the inflated layout must already be
        // attached by the time the lookup completes. The fields stay null until then.
        storeName = (TextView) getActivity().findViewById(R.id.day_slot_picker_name);
        storeDistance = (TextView) getActivity().findViewById(R.id.store_distance);
        storeAddress1 = (TextView) getActivity().findViewById(R.id.store_address1);
        storeAddress2 = (TextView) getActivity().findViewById(R.id.store_address2);
        mLogoView = (ImageView) getActivity().findViewById(R.id.logo_img) ;

        setLogoView(selectedStore);
        setBasicInfoStore(selectedStore);
        setDistanceText(distance);
    }

    private void setBasicInfoStore(Store store) {

        StoreAddress address = store.getAddress();
        if (address != null) {
            String region = "";
            Region regionFromAddress = address.getRegion();
            if (regionFromAddress != null && regionFromAddress.getName() != null) {
                region = regionFromAddress.getName();
            }

            String npaRegion = "";
            // This flag decides whether the second address line starts with the region name or
            // with the postal code.
            boolean shouldAddRegionAndCityFields = DelhaizeModule.hasAddressRegionAndCityFields
                    (BaseDelhaizeApplication.getInstance());
            if (shouldAddRegionAndCityFields) {
                npaRegion = region;
            } else {
                npaRegion = address.getPostalCode();
            }

            String addressLine3 = address.getTown() != null ? address.getTown() : "";
            // A missing line2 leaves a trailing space, e.g. line1 "Main St 5" and line2 null give
            // "Main St 5 ".
            String addressLine1AndLine2 = address.getLine1() + " " + (address.getLine2() != null ? address.getLine2() : "");

            storeName.setText(store.getDescription());
            storeAddress1.setText(addressLine1AndLine2);
            // A separating space is added only when there is a prefix. Example: "1000" and town
            // "Brussels" give "1000 Brussels", while an empty prefix gives just "Brussels".
            npaRegion = TextUtils.isEmpty(npaRegion) ? "" : npaRegion + " ";
            npaRegion = npaRegion + addressLine3;
            storeAddress2.setText(npaRegion);
        }
    }

    // if distance is 0, we should not show distance, we can assume it to be null
    private void setDistanceText(String distance) {
        StringBuilder text = new StringBuilder();
        if (isDistanceMissing(distance)) {
            // INVISIBLE rather than GONE, so the row keeps its space in the layout.
            storeDistance.setVisibility(View.INVISIBLE);
        } else {
            storeDistance.setVisibility(View.VISIBLE);
            text.append(distance);
            text.append(' ');
            text.append(getResources().getString(R.string.mobile___sl___km));
            storeDistance.setText(text.toString());
        }
    }

    private boolean isDistanceMissing(String distance) {
        // Only these exact strings count as missing; for example "0.00" would still be displayed.
        return TextUtils.isEmpty(distance) || distance.equals("0.0") || distance.equals("0");
    }
}
