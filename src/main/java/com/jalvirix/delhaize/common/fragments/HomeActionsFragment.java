/*
 * Shows the home screen's six action buttons and passes each tap to a single HomeActionsListener.
 * onCreateView inflates the layout, looks up every button, makes this fragment their click handler
 * and applies the application font. onClick then maps the clicked view's id to the matching
 * listener method. The listener is set from outside through setHomeActionsListener, and it can be
 * set before or after the view exists because it is read only at click time. While it is null,
 * taps do nothing.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

public class HomeActionsFragment extends BaseFragment implements View.OnClickListener {

    private View parent;
    private Button btnMyAccount;
    private Button btnMyLists;
    private Button btnStoreLocator;
    private Button btnStartShopping;
    private Button btnPromotions;

    private Button btnHelp;

    /**
     * Receives the taps passed on by onClick; null until setHomeActionsListener is called.
     */
    private HomeActionsListener homeActionsListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_home_actions, null);

        btnStartShopping = (Button) parent.findViewById(R.id.btn_start_shopping);
        btnPromotions = (Button) parent.findViewById(R.id.btn_promotions);
        btnStoreLocator = (Button) parent.findViewById(R.id.btn_store_locator);
        btnMyLists = (Button) parent.findViewById(R.id.btn_my_lists);
        btnMyAccount = (Button) parent.findViewById(R.id.btn_my_account);
        btnHelp = (Button) parent.findViewById(R.id.btn_help);

        btnStartShopping.setOnClickListener(this);
        btnPromotions.setOnClickListener(this);
        btnStoreLocator.setOnClickListener(this);
        btnMyLists.setOnClickListener(this);
        btnMyAccount.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(parent);

        return parent;
    }

    /**
     * Callback the host implements to react to the home actions, with one method for each button.
     */
    public interface HomeActionsListener {

        void onStartShoppingClicked();

        void onPromotionsClicked();

        void onStoreLocatorClicked();

        void onMyListsClicked();

        void onMyAccountClicked();

        void onHelpClicked();
    }

    public void setHomeActionsListener(final HomeActionsListener homeActionsListener) {
        this.homeActionsListener = homeActionsListener;
    }

    /**
     * All six buttons share this handler, so the view id picks the callback: a tap on
     * btn_promotions, for example, calls onPromotionsClicked. Ids other than the six are ignored.
     */
    @Override
    public void onClick(final View v) {

        if (homeActionsListener != null) {
            final int id = v.getId();
            if (id == R.id.btn_start_shopping) {
                homeActionsListener.onStartShoppingClicked();
            } else if (id == R.id.btn_promotions) {
                homeActionsListener.onPromotionsClicked();
            } else if (id == R.id.btn_store_locator) {
                homeActionsListener.onStoreLocatorClicked();
            } else if (id == R.id.btn_my_lists) {
                homeActionsListener.onMyListsClicked();
            } else if (id == R.id.btn_my_account) {
                homeActionsListener.onMyAccountClicked();
            } else if (id == R.id.btn_help) {
                homeActionsListener.onHelpClicked();
            }
        }
    }

}
