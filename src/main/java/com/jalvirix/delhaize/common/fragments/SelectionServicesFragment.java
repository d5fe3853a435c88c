/*
 * Offers three choices, pickup store, home delivery or deciding later, and passes each button tap
 * on to the host activity. The host must implement SelectionServicesListener. It is captured in
 * onAttach and cleared in onDetach, so taps that arrive while no listener is set do nothing.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvirix.delhaize.common.R;

public class SelectionServicesFragment extends BaseFragment implements View.OnClickListener {

    private Button mPickUpStoreServiceButton;
    private Button mHomeDeliveryServiceButton;
    private Button mSelectLaterButton;

    private SelectionServicesListener mSelectionServiceListener;

    /**
     * One callback for each of the three buttons. The hosting activity decides what each choice
     * leads to.
     */
    public interface SelectionServicesListener {
        void onPickupStoreServiceSelected();
        void onHomeDeliveryServiceSelected();
        void onSelectLaterSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selection_services, container, false);

        mPickUpStoreServiceButton = (Button) view.findViewById(R.id.pickup_store_button);
        mHomeDeliveryServiceButton = (Button) view.findViewById(R.id.home_delivery_button);
        mSelectLaterButton = (Button) view.findViewById(R.id.select_later_button);

        mPickUpStoreServiceButton.setOnClickListener(this);
        mHomeDeliveryServiceButton.setOnClickListener(this);
        mSelectLaterButton.setOnClickListener(this);

        return view;
    }

    /**
     * A host that does not implement the listener fails at attach time. The cast error is rethrown
     * with a message naming the activity class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mSelectionServiceListener = ((SelectionServicesListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() +
                    " must implement SelectionServiceListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment does not keep the old activity. The null checks in onClick cover
        // any tap that arrives afterwards.
        mSelectionServiceListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. A view with any other id is ignored.
        int id = v.getId();
        if (id == R.id.pickup_store_button) {
            if (mSelectionServiceListener != null) {
                mSelectionServiceListener.onPickupStoreServiceSelected();
            }
        } else if (id == R.id.home_delivery_button) {
            if (mSelectionServiceListener != null) {
                mSelectionServiceListener.onHomeDeliveryServiceSelected();
            }
        } else if (id == R.id.select_later_button) {
            if (mSelectionServiceListener != null) {
                mSelectionServiceListener.onSelectLaterSelected();
            }
        }

    }

}
