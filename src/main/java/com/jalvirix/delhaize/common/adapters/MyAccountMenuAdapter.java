/*
 * Builds the rows of the account menu, one plain text view per row, each with a left icon chosen
 * by row position. For the language row, the current display language is added below the label.
 * The logged-in flag is fixed at construction and changes row 2: when logged out, that row shows
 * the favourite-store icon and also gets the language suffix. getView reuses recycled rows and
 * sets the font only when a row is first inflated, then asks getIcon for the drawable.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.FontManager;

import java.util.Locale;

public class MyAccountMenuAdapter extends ArrayAdapter<String> {

    /**
     * Icons are chosen by index, not by text, so these positions must follow the order of the
     * string array passed to the constructor.
     */
    private static final int ITEM_LISTS = 0;
    private static final int ITEM_ORDERS = 1;
    private static final int ITEM_UPDATE_DETAILS = 2;
    private static final int ITEM_CHANGE_PASSWORD = 3;
    private static final int ITEM_UPDATE_EMAIL = 4;
    private static final int ITEM_COMMUNICATION_PREFS = 5;
    private static final int ITEM_FAV_PICKUP_STORE = 6;
    private static final int ITEM_LANGUAGE_PREFS = 7;
    /**
     * Read by both getView and getIcon and never changed after construction, so a login change
     * needs a new adapter.
     */
    private boolean loggedIn;
    private FontManager fontManager;

    public MyAccountMenuAdapter(Context context, String[] data, boolean loggedIn) {
        super(context, 0, data);
        BaseDelhaizeApplication app = ((BaseDelhaizeApplication) context.getApplicationContext());
        fontManager = app.getFontManager();
        this.loggedIn = loggedIn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v;
        if (convertView == null) {
            v = (TextView) View.inflate(getContext(), R.layout.list_item_my_account, null);
            // The font is set only on fresh views; recycled views keep the font they were given.
            fontManager.setFont(v);
        } else {
            v = (TextView) convertView;
        }

        String menuItem = getItem(position);
        int boostedImgSrc = getIcon(position);

        // If getLanguageUsed returns "nl", the row shows its label, a newline, then "-
        // Nederlands", because the language is named in its own locale.
        if(position == ITEM_LANGUAGE_PREFS || (position == ITEM_UPDATE_DETAILS && !loggedIn)) {
            String languageUsed = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getLanguageUsed();
            Locale locale = new Locale(languageUsed);
            menuItem = menuItem + "\n- " + locale.getDisplayLanguage(locale);
        }

        v.setText(menuItem);
        v.setCompoundDrawablesWithIntrinsicBounds(boostedImgSrc, 0, 0, 0);

        return v;
    }

    private int getIcon(int position){
        // Positions above 7 match no case and return -1.
        int src = -1;
        switch (position) {
            case ITEM_LISTS:
                src = R.drawable.my_acc_lists_selector;
                break;
            case ITEM_ORDERS:
                src = R.drawable.my_acc_orders_selector;
                break;
            case ITEM_UPDATE_DETAILS:
                src = loggedIn ? R.drawable.my_acc_update_details_selector : R.drawable.my_acc_fav_store_selector;
                break;
            case ITEM_CHANGE_PASSWORD:
                src = R.drawable.my_acc_change_password_selector;
                break;
            case ITEM_UPDATE_EMAIL:
                src = R.drawable.my_acc_update_email_selector;
                break;
            case ITEM_COMMUNICATION_PREFS:
                src = R.drawable.my_acc_comm_prefs_selector;
                break;
            case ITEM_FAV_PICKUP_STORE:
                src = R.drawable.my_acc_fav_store_selector;
                break;
            case ITEM_LANGUAGE_PREFS:
                src = R.drawable.my_acc_comm_prefs_selector;
                break;
        }

        return src;
    }
}
