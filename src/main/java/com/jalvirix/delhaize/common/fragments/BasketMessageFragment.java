/*
 * Collects promotion-code successes and error texts into two lists and shows them in two
 * ExpandMessageViews: green for promotions, red for errors. The add methods create their list on
 * first use and push it to the view at once if the view exists. Messages added before onCreateView
 * are kept and pushed when the view is built, where each view stays hidden until its list holds
 * something.
 */
package com.jalvirix.delhaize.common.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.views.ExpandMessageView;

import java.util.ArrayList;

public class BasketMessageFragment extends SherlockFragment {

    private ExpandMessageView promoMessagesView;
    private ExpandMessageView errorMessagesView;
    private ArrayList<String> promotions;
    private ArrayList<String> errors;

    public static BasketMessageFragment newInstance() {
        return new BasketMessageFragment();
    }

    public void addPromotionCode(Context context, String promotionCode) {
        String promotion = context.getString(R.string.mobile___order___pagepromotioncodesuccess, promotionCode);
        if (promotions == null) {
            promotions = new ArrayList<String>();
        }
        promotions.add(promotion);
        addPromoMessagesToView();
    }

    public void addPartiallyUnavailableProductMessage(Context context, String quantity, String name) {
        // The resource text must contain a "(" and a ")": the span from the first "(" through the
        // first ")" is replaced by the product name. The result is then used as a format string
        // with the quantity as its argument.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.mobile___basket___page___unavailable___items___genericmessagepartiallyunavailable));
        sb.replace(sb.indexOf("("), sb.indexOf(")") + 1, name);
        String msg = String.format(sb.toString(), quantity);
        if (errors == null) {
            errors = new ArrayList<String>();
        }
        errors.add(msg);
        addErrorMessagesToView();
    }

    public void addPromotionCodeFail(Context context, String promotionCode) {
        String error = context.getString(R.string.mobile___order___pagepromotioncodefail, promotionCode);
        if (errors == null) {
            errors = new ArrayList<String>();
        }
        errors.add(error);
        addErrorMessagesToView();
    }

    private void addPromoMessagesToView() {
        // Does nothing until both the view and the list exist. The whole list is passed each time,
        // and the current expanded state is applied again so adding messages does not change it.
        if (promoMessagesView != null && promotions != null) {
            promoMessagesView.addMessages(promotions);
            promoMessagesView.setExpandState(promoMessagesView.isExpanded());
            promoMessagesView.setVisibility(View.VISIBLE);
            ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(promoMessagesView);
        }
    }

    private void addErrorMessagesToView() {
        if (errorMessagesView != null && errors != null) {
            errorMessagesView.addMessages(errors);
            errorMessagesView.setExpandState(errorMessagesView.isExpanded());
            errorMessagesView.setVisibility(View.VISIBLE);
            ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(errorMessagesView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views start hidden; the two calls below show one only if messages were queued
        // before the view existed.
        View view = inflater.inflate(R.layout.fragment_basket_expand_messages, null);
        promoMessagesView = (ExpandMessageView) view.findViewById(R.id.expand_message_promos);
        errorMessagesView = (ExpandMessageView) view.findViewById(R.id.expand_message_errors);
        Resources res = getActivity().getResources();
        promoMessagesView.setTextColor(res.getColor(R.color.promotion_green_border));
        errorMessagesView.setTextColor(res.getColor(R.color.promotion_red));

        promoMessagesView.setVisibility(View.GONE);
        errorMessagesView.setVisibility(View.GONE);

        addErrorMessagesToView();
        addPromoMessagesToView();

        BaseDelhaizeApplication app = (BaseDelhaizeApplication) getActivity().getApplication();
        app.getFontManager().setFont(view);

        return view;
    }
}
