/*
 * Shows the user's loyalty card number, with a bold title and a generated barcode, and settles any
 * mismatch between the card stored locally and the card on the retrieved user profile. onStart
 * calls loadUserPlusCard, which picks the number to show, hands it to BarcodeGeneratorTask, whose
 * callbacks fill the image view, and may open a conflict confirmation dialog. The
 * isPlusCardShowedInBrowser flag splits the behaviour: editing either opens a browser page or asks
 * for confirmation, and onUserDetailsRetrieved either adopts the received card or checks again for
 * a conflict. The conflict-resolved flag in PlusCardSharedPrefs, once set, makes later loads skip
 * the conflict check and show the local number directly.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.PlusCardNavUtils;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.tasks.BarcodeGeneratorTask;
import com.jalvirix.delhaize.common.utils.FontManager;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

public class PlusCardDetailFragment extends BaseFragment implements BarcodeGeneratorTask.OnBarcodeGeneratorListener {

    private static final String TAG = PlusCardDetailFragment.class.getSimpleName();

    /**
     * Sizes are in dp and are converted to pixels in showPlusCardBarcode, so the barcode keeps the
     * same physical size on every screen density.
     */
    private static final int BARCODE_WIDTH_DP = 180;
    private static final int BARCODE_HEIGHT_DP = 120;
	/**
	 * Each tag is used both as the fragment-manager tag and as the dialog's own last argument, so
	 * findFragmentByTag can tell whether that dialog is already showing.
	 */
	public static final String CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG = "CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG";
    public static final String CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG = "CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG";

    private TextView plusCardNumberTextview;
    private ImageView plusCardBarcodeImageView;
    private Button plusCardEditButton;
    /**
     * Read on each view creation, and decides both how the edit button behaves and which branch
     * onUserDetailsRetrieved takes.
     */
    private boolean isPlusCardShowedInBrowser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pluscard_detail, container, false);
        plusCardNumberTextview = (TextView) view.findViewById(R.id.pluscard_number_textview);
        plusCardBarcodeImageView = (ImageView) view.findViewById(R.id.pluscard_barcode_imageview);
        plusCardEditButton = (Button) view.findViewById(R.id.edit_card_button);
        plusCardEditButton.setOnClickListener(v -> onPlusCardEditClick());

        FontManager fontManager = ((BaseDelhaizeApplication) getActivity().getApplicationContext())
                .getFontManager();
        fontManager.setFont(view);
        isPlusCardShowedInBrowser = DelhaizeModule.showLoyaltyCardInBrowser(getContext());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreateView refreshes the card each time the fragment
        // becomes visible again, for example on return from another screen.
        loadUserPlusCard();
    }

    /**
     * With no local card number, both views are hidden. Once the conflict is resolved, the local
     * number is shown as is. Otherwise the retrieved user's card is shown and compared, or, if no
     * user has been retrieved yet, a loading dialog waits for the user-details event.
     */
    private void loadUserPlusCard() {
        UserModel userModel = getUserModel();
        if (userModel.hasPlusCardNumber()) {
            String userPlusCardNumber = userModel.getPlusCardNumber();
            if (!PlusCardSharedPrefs.isPlusCardConflictResolved(getActivity())) {
                if (userModel.getRetrievedUser() != null) {
                    String retrievedPlusCardNumber = userModel.getRetrievedUser().getBonusCard();
                    // Falls back to the local number only when the retrieved card is empty:
                    // retrieved "" with local "123" shows "123", while retrieved "456" shows "456"
                    // even though the local number differs.
                    showPlusCard(TextUtils.isEmpty(retrievedPlusCardNumber) && !TextUtils.isEmpty(userPlusCardNumber) ? userPlusCardNumber : retrievedPlusCardNumber);
                    checkForLinkedCard(userPlusCardNumber, retrievedPlusCardNumber);
                } else {
                    // Nothing is shown yet; the dialog is dismissed later through
                    // checkForLinkedCard or the browser branch of onUserDetailsRetrieved.
                    displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
                }
            } else {
                showPlusCard(userPlusCardNumber);
            }
        } else {
            hidePlusCardNumber();
            hidePlusCardBarcode();
        }
    }

    /**
     * Dismisses the loading dialog first because this is where a pending load ends. A conflict
     * needs a non-empty linked card that is not an exact string match for the local one; an empty
     * linked card never raises the dialog.
     */
    private void checkForLinkedCard(String localPlusCard, String linkedPlusCard) {
        dismissLoadingDialogFragment();
        if (!Utils.isEmpty(linkedPlusCard) && !linkedPlusCard.equals(localPlusCard)) {
            createPlusCardConflictDialog();
        }
    }

    private void showPlusCard(String userPlusCardNumber) {
        showPlusCardNumber(userPlusCardNumber);
        showPlusCardBarcode(userPlusCardNumber);
    }

    private void showPlusCardNumber(String userPlusCardNumber) {
        plusCardNumberTextview.setVisibility(View.VISIBLE);
        String plusCardNumberTitle = getString(R.string.mobile___pluscard___cardnumber);
        // With the title "Card number" and the number "123" this gives "Card number: 123", and the
        // bold span covers indices 0 to 11, the title only, not the colon.
        String plusCardNumberText = String.format("%s: %s", plusCardNumberTitle, userPlusCardNumber);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        SpannableString spannablePlusCardNumber = new SpannableString(plusCardNumberText);
        spannablePlusCardNumber.setSpan(boldStyleSpan, 0, plusCardNumberTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        plusCardNumberTextview.setText(spannablePlusCardNumber);
    }

    private void showPlusCardBarcode(String userPlusCardNumber) {
        // Each call starts a new task, and the result is shown only through
        // onBarcodeGeneratedSuccess or onBarcodeGeneratedError on this fragment.
        int barcodeWidthPx = Utils.dpToPixels(getActivity().getApplicationContext(), BARCODE_WIDTH_DP);
        int barcodeHeightPx = Utils.dpToPixels(getActivity().getApplicationContext(), BARCODE_HEIGHT_DP);
        BarcodeGeneratorTask barcodeGeneratorTask = new BarcodeGeneratorTask(userPlusCardNumber, barcodeWidthPx, barcodeHeightPx, this);
        barcodeGeneratorTask.executeTask();
    }

    private void hidePlusCardNumber() {
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when a
        // card is later shown.
        plusCardNumberTextview.setVisibility(View.INVISIBLE);
    }

    private void hidePlusCardBarcode() {
        plusCardBarcodeImageView.setVisibility(View.INVISIBLE);
    }

    private void onPlusCardEditClick() {
        // In browser mode the edit page opens directly. Otherwise a confirmation dialog is shown,
        // and the tag lookup stops repeated taps from stacking a second copy.
        if (isPlusCardShowedInBrowser) {
            PlusCardNavUtils.openEditLoyaltyCardInBrowser(this);
        } else {
            if (getFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG) == null) {
                DialogFragment confirmationDialog = ConfirmationDialogFragment
                        .newInstance(getString(R.string.mobile___pluscard___alert___remove___title),
                                getString(R.string.mobile___pluscard___alert___remove___description),
                                getString(R.string.mobile___ok___text),
                                getString(R.string.mobile___text___button___cancel),
                                CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG);
                confirmationDialog.show(getFragmentManager(), CONFIRMATION_DIALOG_EDIT_PLUSCARD_TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for RETURN_FROM_BROWSER_REQUEST_CODE triggers a reload of the user
        // details. The result then arrives through onUserDetailsRetrieved.
        if (requestCode == PlusCardNavUtils.RETURN_FROM_BROWSER_REQUEST_CODE) {
            UserModel userModel = getUserModel();
            userModel.requestUserDetails();
        }
    }

    private UserModel getUserModel() {
        return (UserModel) ((BaseDelhaizeApplication) getActivity()
                .getApplication()).getModel(UserModel.class);
    }

    private void createPlusCardConflictDialog() {
        // Guarded by tag for the same reason as the edit dialog, since loadUserPlusCard and
        // onUserDetailsRetrieved can both reach this point.
        if (getFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG) == null) {
            DialogFragment confirmationDialog = ConfirmationDialogFragment
                    .newInstance(getString(R.string.mobile___pluscard___conflict___title),
                            getString(R.string.mobile___pluscard___conflict___message),
                            getString(R.string.mobile___text___order___cancelordertext___yes),
                            getString(R.string.mobile___text___order___cancelordertext___no),
                            CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG);
            confirmationDialog.show(getFragmentManager(), CONFIRMATION_DIALOG_PLUSCARD_CONFLICT_TAG);
        }
    }

    @Override
    public void onBarcodeGeneratedSuccess(Bitmap barcodeBitmap) {
        plusCardBarcodeImageView.setVisibility(View.VISIBLE);
        plusCardBarcodeImageView.setImageBitmap(barcodeBitmap);
    }

    @Override
    public void onBarcodeGeneratedError() {
        // A failed barcode hides only the image; the card number text stays visible.
        plusCardBarcodeImageView.setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void onUserDetailsRetrieved(GetUserDetailsCompleteEvent completeEvent) {
        // In browser mode, the received card replaces the stored card when it is valid and differs
        // from it. The loading dialog is dismissed in either case. UI work is posted through
        // runOnUiThread, and each use checks getActivity for null because the fragment may be
        // detached.
        if (isPlusCardShowedInBrowser) {
            String receivedCard = completeEvent.getUser().getBonusCard();
            String currentCard = PlusCardSharedPrefs.getPlusCardNumber(getContext());
            Log.d(TAG, "onUserDetailsRetrieved: User card" + receivedCard);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> dismissLoadingDialogFragment());
            }
            // Received "456" with stored "123" stores "456", marks the conflict resolved and shows
            // "456"; a received card equal to the stored one only dismisses the loading dialog.
            if (Utils.isPlusCardNumberValid(receivedCard) && !receivedCard.equals(currentCard)) {
                PlusCardNavUtils.addPlusCardToUser(getActivity(), receivedCard);
                PlusCardSharedPrefs.setPlusCardConflictResolved(getActivity(), true);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showPlusCard(receivedCard));
                }

            }
        } else {
            // Otherwise the stored number is compared with the received bonus card on the UI
            // thread, which also dismisses the loading dialog. If the conflict is already
            // resolved, this branch leaves a loading dialog in place.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (!PlusCardSharedPrefs.isPlusCardConflictResolved(getActivity())) {
                        String plusCardsNumber = PlusCardSharedPrefs.getPlusCardNumber(BaseDelhaizeApplication.getInstance());
                        checkForLinkedCard(plusCardsNumber, completeEvent.getUser().getBonusCard());
                    }
                });
            }
        }
     }

    /**
     * Adopts the retrieved user's card after normalisation, and needs a retrieved user to be
     * present. If the normalised number is invalid, nothing changes and the conflict stays
     * unresolved.
     */
    public void onReplacePlusCard() {
        UserModel userModel = getUserModel();
        String linkedPlusCard = userModel.getRetrievedUser().getBonusCard();
        String normalisedPlusCardNumber = userModel.normalisedPlusCardNumber(linkedPlusCard);
        if (Utils.isPlusCardNumberValid(normalisedPlusCardNumber)) {
            PlusCardNavUtils.addPlusCardToUser(getActivity(), normalisedPlusCardNumber);
            PlusCardSharedPrefs.setPlusCardConflictResolved(getActivity(), true);
            showPlusCard(normalisedPlusCardNumber);
        }
    }

    /**
     * Keeps the locally stored card and marks the conflict resolved, so later loads show it
     * without asking again.
     */
    public void onReplacePlusCardCancelled() {
        PlusCardSharedPrefs.setPlusCardConflictResolved(getContext(), true);
        String plusCardNumber = PlusCardSharedPrefs.getPlusCardNumber(getContext());
        showPlusCard(plusCardNumber);
    }
}
