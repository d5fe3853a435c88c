/*
 * Lets the user add a loyalty card, either by typing or scanning a number or, in browser mode, by
 * adding it on a web page. onCreateView chooses which controls are visible from
 * DelhaizeModule.showLoyaltyCardInBrowser, and onClick routes the three buttons by view id. Typed
 * and scanned numbers go through UserModel normalisation and then Utils validation. A valid typed
 * number is registered and the detail screen opened, while a valid scanned number only fills the
 * text field. After a return from the browser, onActivityResult requests the user details, and
 * onUserDetailsRetrieved stores a valid received card and moves to the detail screen.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.PlusCardEditActivity;
import com.jalvirix.delhaize.common.activities.ScanditSDKBarcodeActivity;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

public class PlusCardEditFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PlusCardEditFragment.class.getSimpleName();


    private EditText plusCardNumberEditText;
    private Button addCardButton;
    private Button scanCardButton;
    private Button addCardOnWebButton;
    private LinearLayout addCardContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pluscard_edit, container, false);
        plusCardNumberEditText = (EditText) view.findViewById(R.id.pluscard_number_edittext);
        addCardButton = (Button) view.findViewById(R.id.add_card_button);
        scanCardButton = (Button) view.findViewById(R.id.scan_card_button);
        addCardContainer = (LinearLayout) view.findViewById(R.id.add_card_container);
        addCardOnWebButton = (Button) view.findViewById(R.id.add_card_on_web_button);

        // Browser mode shows only the web button, hiding the scan button and the manual-entry
        // container; otherwise only the web button is hidden. All three listeners are still
        // attached in both modes.
        if (DelhaizeModule.showLoyaltyCardInBrowser(getActivity().getApplicationContext())) {
            scanCardButton.setVisibility(View.GONE);
            addCardContainer.setVisibility(View.GONE);
        } else {
            addCardOnWebButton.setVisibility(View.GONE);
        }

        addCardButton.setOnClickListener(this);
        scanCardButton.setOnClickListener(this);
        addCardOnWebButton.setOnClickListener(this);

        FontManager fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext())
                .getFontManager();
        fontManager.setFont(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_card_button) {
            onAddPlusCardClick();
        } else if (v.getId() == R.id.scan_card_button) {
            onScanPlusCardClick();
        } else if (v.getId() == R.id.add_card_on_web_button) {
            onAddCardOnWebClick();
        }
    }

    private void onScanPlusCardClick() {
        // Request code REQUEST_CODE_SCAN_PLUSCARD is passed to the scanner activity.
        ScanditSDKBarcodeActivity.startScanPlusCardMode(getActivity(),
                PlusCardEditActivity.REQUEST_CODE_SCAN_PLUSCARD);
    }

    private void onAddPlusCardClick() {
        String plusCardNumber = plusCardNumberEditText.getText().toString();
        UserModel userModel = getUserModel();
        String normalisedPlusCardNumber = userModel.normalisedPlusCardNumber(plusCardNumber);
        // Validation runs on the normalised form, and that same normalised string is registered.
        // An invalid number shows an error dialog and leaves the screen as it is.
        if (Utils.isPlusCardNumberValid(normalisedPlusCardNumber)) {
            addPlusCardToUser(normalisedPlusCardNumber);
            PlusCardNavUtils.plusCardDetailJourney(getActivity());
        } else {
            showPlusCardNumberNotValid(normalisedPlusCardNumber);
        }
    }

    private void onAddCardOnWebClick() {
        PlusCardNavUtils.openAddLoyaltyCardInBrowser(PlusCardEditFragment.this);
    }

    /**
     * The symbology is ignored. A valid scan only fills the field, so the user still confirms with
     * the add button, which normalises the text again.
     */
    public void processPlusCardScanBarcodeSuccess(String barcode, String symbology) {
        UserModel userModel = getUserModel();
        String normalisedPlusCardNumber = userModel.normalisedPlusCardNumber(barcode);
        if (Utils.isPlusCardNumberValid(normalisedPlusCardNumber)) {
            plusCardNumberEditText.setText(normalisedPlusCardNumber);
        } else {
            showPlusCardNumberNotValid(normalisedPlusCardNumber);
        }
    }

    /**
     * The number argument is not used; the dialog always shows the same generic title and
     * description.
     */
    private void showPlusCardNumberNotValid(String plusCardNumber) {
        displayErrorDialog(getString(R.string.mobile___pluscard___alert___error___title),
                getString(R.string.mobile___pluscard___alert___error___description));
    }

    private void addPlusCardToUser(String plusCardNumber){
        UserModel userModel = getUserModel();
        userModel.registerPlusCardNumber(plusCardNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for RETURN_FROM_BROWSER_REQUEST_CODE reloads the user details. A card
        // added in the browser then arrives through onUserDetailsRetrieved.
        if(requestCode == PlusCardNavUtils.RETURN_FROM_BROWSER_REQUEST_CODE) {
            UserModel userModel = getUserModel();
            userModel.requestUserDetails();
        }
    }

    private UserModel getUserModel() {
        return (UserModel) ((BaseDelhaizeApplication) getActivity()
                .getApplication()).getModel(UserModel.class);
    }

    /**
     * Unlike the detail fragment, this does not compare the received card with the stored one. Any
     * valid card is stored, the conflict is marked resolved, and the detail screen is opened on
     * the UI thread. An invalid card, or a detached fragment, leads to nothing.
     */
    @Subscribe
    public void onUserDetailsRetrieved(GetUserDetailsCompleteEvent completeEvent) {
        String receivedCard = completeEvent.getUser().getBonusCard();
        Log.d(TAG, "onUserDetailsRetrieved: User card" + receivedCard);
        if (Utils.isPlusCardNumberValid(receivedCard) && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                PlusCardNavUtils.addPlusCardToUser(getActivity(), receivedCard);
                PlusCardSharedPrefs.setPlusCardConflictResolved(getActivity(), true);
                PlusCardNavUtils.plusCardDetailJourney(getActivity());
            });
        }
    }
}
