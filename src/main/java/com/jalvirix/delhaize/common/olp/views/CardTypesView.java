/*
 * Shows a grid of accepted card types. The constructors each call init, which inflates the layout
 * and gives the RecyclerView a grid layout manager before any data arrives. setPaymentMethods then
 * keeps only online methods that have an icon and hands that filtered list to a new
 * CardTypeGridAdapter attached to the RecyclerView.
 */
package com.jalvirix.delhaize.common.olp.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.adapters.CardTypeGridAdapter;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class CardTypesView extends LinearLayout {

    private RecyclerView recyclerView;
    private CardTypeGridAdapter adapter;
    private List<PaymentMethod> paymentMethods;

    public CardTypesView(Context context) {
        super(context);
        init(context);
    }

    public CardTypesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardTypesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set the adapter with the supported payment method
     *
     * @param paymentMethods the payment methods to show; offline ones and those without icon are left out
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        // Each call replaces both the stored list and the adapter instead of updating the existing
        // adapter in place.
        this.paymentMethods = filterOutOfflinePayments(paymentMethods);
        initAdapter();
    }

    private void init(Context context) {

        View container = LayoutInflater.from(context)
                .inflate(R.layout.card_type_view, this, true);

        recyclerView = (RecyclerView) container.findViewById(R.id.supported_card_type_list);

        // initialize the recycler view grid
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.columns_card_type_list));
        // The column count comes from an integer resource, so it can differ per resource
        // configuration without code changes.
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initAdapter() {
        adapter = new CardTypeGridAdapter();
        adapter.setPaymentMethods(paymentMethods);
        recyclerView.setAdapter(adapter);
    }

    private List<PaymentMethod> filterOutOfflinePayments(@NonNull List<PaymentMethod> paymentMethods) {
        List<PaymentMethod> filteredPayments = new ArrayList<>();
        // An empty input gives a new empty list, so the grid shows no items.
        if (!paymentMethods.isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                // A method is kept only when it is online and its icon string is neither null nor
                // empty; for example, an online method with an empty icon is dropped.
                if (paymentMethod.isOnlinePayment() && !TextUtils.isEmpty(paymentMethod.getIcon())) {
                    filteredPayments.add(paymentMethod);
                }
            }
        }
        return filteredPayments;
    }

}
