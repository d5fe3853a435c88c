/*
 * Shows the user's saved payment cards and lets them make one the default or delete one, all
 * driven by bus events. onStart shows a loading dialog and asks the model for supported card
 * types. That result, or its failure in unknownError, starts the saved-card fetch. The saved-card
 * result hides the dialog, switches between the list and the empty layout, and fills or updates
 * the adapter. Default and delete actions record a tracking type, call the model, and reload the
 * list on success; the reload then sends the pending tracking report.
 */
package com.jalvirix.delhaize.common.olp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.fragments.BaseFragment;
import com.jalvirix.delhaize.common.fragments.CommonNetworkErrorEventsListener;
import com.jalvirix.delhaize.common.fragments.dialogs.ConfirmationDialogFragment;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.olp.adapters.CardAdapter;
import com.jalvirix.delhaize.common.olp.model.CardModel;
import com.jalvirix.delhaize.common.olp.network.model.Card;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.olp.network.otto.CardDeletedEvent;
import com.jalvirix.delhaize.common.olp.network.otto.GetCardTypeCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.otto.GetSaveCardListCompleteEvent;
import com.jalvirix.delhaize.common.olp.network.otto.NewDefaultCard;
import com.jalvirix.delhaize.common.olp.views.CardTypesView;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

public class CardManagementFragment extends BaseFragment implements CommonNetworkErrorEventsListener {

    private LinearLayout mRootView;
    private RecyclerView cardList;
    private Button addCardBtn;
    private LinearLayout emptyCardLayout;
    private CardModel cardModel;
    private CardTypesView cardPaymentView;
    private List<PaymentMethod> supportedPaymentMethodList;
    private static final String DELETE_CARD_TAG = "DELETE_CARD_TAG";
    private CardAdapter cardAdapter;
    /**
     * Set by an action just before its request and read on the next saved-card result, which
     * reports it once and clears it; a failed action clears it so nothing is reported.
     */
    private String paymentUpdateTrackingType;
    /**
     * Payment method name of the card last acted on; it is never cleared, only overwritten by the
     * next action.
     */
    private String updatedCardType;
    /**
     * Given to the adapter: a default change goes straight to the request, while a delete first
     * goes through a confirmation dialog.
     */
    private CardAdapter.CardClickListener cardClickListener = new CardAdapter.CardClickListener() {
        @Override
        public void onChangeDefaultCard(Card card) {
            newDefaultCard(card);
        }

        @Override
        public void onDeleteCard(Card card) {
            CardManagementFragment.this.deleteCardClick(card);
        }
    };


    public static CardManagementFragment getInstance() {
        CardManagementFragment fragment = new CardManagementFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardModel = BaseDelhaizeApplication.getInstance().getModel(CardModel.class);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_card_management, container, false);


        emptyCardLayout = (LinearLayout) mRootView.findViewById(R.id.empty_card_layout);
        cardList = (RecyclerView) mRootView.findViewById(R.id.card_list_layout);
        cardPaymentView = (CardTypesView) mRootView.findViewById(R.id.card_payment_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cardList.setLayoutManager(layoutManager);

        addCardBtn = (Button) mRootView.findViewById(R.id.payment_management_add_card_button);
        // Only swaps the empty layout for the list; no request is made here.
        addCardBtn.setOnClickListener(view -> {
            emptyCardLayout.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        });

        TrackingHelper.trackPaymentPreferences(getActivity().getApplicationContext(), null, null);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog shown here is dismissed in onGetSavedCardsEvent, or in unknownError when the
        // saved cards fail to load. Saved cards are loaded after card type retrieval, whether it
        // succeeds or fails.
        if (cardModel != null) {
            this.displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
            // Runs on every start, so coming back to the screen reloads types and then cards from
            // scratch.
            cardModel.performSupportCardTypeRetrieving();
        }
    }

    /**
     * No handling for this error type in this fragment.
     */
    @Override
    public void noInternetError(NoInternetErrorEvent errorEvent) {
    }

    @Override
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
    }

    @Subscribe
    @Override
    public void unknownError(UnknownErrorEvent errorEvent) {
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetSaveCardListCompleteEvent.class)) {
            dismissLoadingDialogFragment();
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, GetCardTypeCompleteEvent.class)) {
            // retrieve card type failed -> retrieve saved card list anyway
            cardModel.performSavedCardsRetrieving();
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, NewDefaultCard.class)) {
            dismissLoadingDialogFragment();
            // Dropping the pending type keeps a later successful reload from reporting an action
            // that failed.
            paymentUpdateTrackingType = null;
        }

        if (Utils.checkErrorEventClassesMatch(errorEvent, CardDeletedEvent.class)) {
            dismissLoadingDialogFragment();
            paymentUpdateTrackingType = null;

        }
    }

    @Subscribe
    public void onGetCardTypesEvent(GetCardTypeCompleteEvent event) {
        if (event != null && event.getPaymentMethods() != null) {
            // A null list in the event keeps whatever value was there before.
            supportedPaymentMethodList = event.getPaymentMethods();
        }
        // Called even without card types, because saved cards are still shown and their result is
        // what closes the loading dialog.
        cardModel.performSavedCardsRetrieving();
    }

    @Subscribe
    public void onGetSavedCardsEvent(GetSaveCardListCompleteEvent event) {
        if (event != null) {
            dismissLoadingDialogFragment();
            // For example, an array of length 2 shows the list, while a null or zero-length array
            // shows the empty layout with the supported payment methods.
            if (event.getSavedCards() != null && event.getSavedCards().length > 0) {
                emptyCardLayout.setVisibility(View.GONE);
                cardList.setVisibility(View.VISIBLE);
            } else {
                // May pass null here if the card-type fetch failed.
                cardPaymentView.setPaymentMethods(supportedPaymentMethodList);
                emptyCardLayout.setVisibility(View.VISIBLE);
                cardList.setVisibility(View.GONE);
            }
            // After a delete this sends "event95" with the deleted card's method name once, then
            // clears the type so later reloads do not send it again.
            if (!TextUtils.isEmpty(paymentUpdateTrackingType)) {
                TrackingHelper.trackPaymentPreferences(getActivity().getApplicationContext(), paymentUpdateTrackingType, updatedCardType);
                paymentUpdateTrackingType = null;
            }

            // The adapter is created once, from the first result; later results only replace its
            // cards, so its payment-method list stays as first given.
            if (cardAdapter == null) {
                cardAdapter = new CardAdapter(cardClickListener, event.getSavedCards(), supportedPaymentMethodList != null ? supportedPaymentMethodList : Collections.<PaymentMethod>emptyList());
                cardList.setAdapter(cardAdapter);
            } else {
                cardAdapter.setCards(event.getSavedCards());
            }
        }
    }

    private void deleteCardClick(Card card) {
        // The same tag names the dialog and is its fragment-manager tag.
        ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.card___list___delete_card_title),
                getString(R.string.card___list___delete_card_message),
                getString(R.string.mobile___ok___text),
                getString(R.string.mobile___text___button___cancel),
                DELETE_CARD_TAG);

        confirmationDialogFragment.setConfirmationDialogListener(new ConfirmationDialogFragment.OnConfirmationDialogListener() {
            @Override
            public void onPositiveConfirmationSelected(String tag) {
                // Deletion happens only on the positive button; cancel leaves everything as it
                // was.
                deleteCard(card);
            }

            @Override
            public void onCancelConfirmationSelected(String tag) {
                //Does nothing.
            }

        });
        confirmationDialogFragment.show(getFragmentManager(), DELETE_CARD_TAG);
    }

    private void deleteCard(Card card) {
        displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        // Tracking fields are set before the request so they are ready when the reload that
        // follows success arrives.
        paymentUpdateTrackingType = "event95";
        updatedCardType = card.getPaymentMethodName();
        cardModel.performDeleteCard(card.getPaymentCode());
    }

    @Subscribe
    public void onNewDefaultCardEvent(NewDefaultCard event) {
        // A successful change only triggers a reload; the loading dialog opened by the action is
        // closed by that reload's result.
        cardModel.performSavedCardsRetrieving();
    }

    @Subscribe
    public void onCardDeleted(CardDeletedEvent cardDeletedEvent) {
        // As with a default change, the list is fetched again rather than edited in place.
        cardModel.performSavedCardsRetrieving();
    }

    private void newDefaultCard(Card card) {
        displayLoadingDialog(getString(R.string.mobile___text___loadingmessage));
        // Same flow as deleteCard, but tracked as "event96".
        paymentUpdateTrackingType = "event96";
        updatedCardType = card.getPaymentMethodName();
        cardModel.performNewDefaultCard(card.getPaymentCode());
    }
}
