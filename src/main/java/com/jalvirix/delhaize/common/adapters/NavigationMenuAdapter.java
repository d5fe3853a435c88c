/*
 * Builds the side navigation menu as CheckedTextView rows, each with a left icon chosen by
 * position and by the login state of the shared UserModel. Row text comes from the array passed to
 * the constructor. The constructor also reads the localized login and logout labels at index 9 of
 * the anonymous and logged-in menu resource arrays. userIsLoggedIn and userLoggedOut swap the
 * label of row 9 in place and refresh the list. getNavigationIcon asks the model for login state
 * on every bind, so the label and the icons agree only if the caller keeps the model and these
 * calls in step.
 */
package com.jalvirix.delhaize.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.utils.FontManager;

public class NavigationMenuAdapter extends ArrayAdapter<String> {

    private static final String TAG = NavigationMenuAdapter.class.getSimpleName();

    /**
     * The anonymous and logged-in positions are equal index for index, so both branches of
     * getNavigationIcon give the same icons. Each set must match the order of its own string
     * resource array.
     */
    private static final int ANON_ITEM_HOME = 0;
    private static final int ANON_ITEM_SHOP = 1;
    private static final int ANON_ITEM_PROMOTIONS = 2;
    private static final int ANON_ITEM_LISTS = 3;
    private static final int ANON_ITEM_ORDERS = 4;
    private static final int ANON_ITEM_BOOK_A_SLOT = 5;
    private static final int ANON_ITEM_STORE_FINDER = 6;
    private static final int ANON_ITEM_MY_ACCOUNT = 7;
    private static final int ANON_ITEM_HELP = 8;
    private static final int ANON_ITEM_LOGIN = 9;

    private static final int LOGGED_IN_ITEM_HOME = 0;
    private static final int LOGGED_IN_ITEM_SHOP = 1;
    private static final int LOGGED_IN_ITEM_PROMOTIONS = 2;
    private static final int LOGGED_IN_ITEM_LISTS = 3;
    private static final int LOGGED_IN_ITEM_ORDERS = 4;
    private static final int LOGGED_IN_ITEM_BOOK_A_SLOT = 5;
    private static final int LOGGED_IN_ITEM_STORE_FINDER = 6;
    private static final int LOGGED_IN_ITEM_MY_ACCOUNT = 7;
    private static final int LOGGED_IN_ITEM_HELP = 8;
    private static final int LOGGED_IN_ITEM_LOGOUT = 9;

    /**
     * These are the same localized strings as row 9 of each resource array, so a swapped label
     * reads like a freshly built menu.
     */
    private final String login;
    private final String logout;
    /**
     * This is the same array handed to the superclass, which views it through Arrays.asList, so
     * writing into it changes what getItem returns.
     */
    private final String[] items;
    private final FontManager fontManager;
    /**
     * Looked up once from the application; its login state is queried on each bind rather than
     * copied.
     */
    private final UserModel model;


    public NavigationMenuAdapter(Context context, String[] items) {
        super(context, 0, items);
        final Resources resources = context.getResources();
        login = resources.getStringArray(R.array.mobile___left_menu_list)[ANON_ITEM_LOGIN];
        logout = resources.getStringArray(R.array.mobile___left_menu_list_logged)[LOGGED_IN_ITEM_LOGOUT];
        this.items = items;

        BaseDelhaizeApplication app = ((BaseDelhaizeApplication) context.getApplicationContext());
        this.fontManager = app.getFontManager();
        this.model = (UserModel) app.getModel(UserModel.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_navigation_menu, null);
            fontManager.setFont(convertView);
            viewHolder = new ViewHolder();
            viewHolder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.navigation_title);
            // The holder is stored in the tag so recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String menuItem = getItem(position);
        int navigationItemIcon = getNavigationIcon(position);

        viewHolder.checkedTextView.setText(menuItem);
        viewHolder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(navigationItemIcon, 0, 0, 0);

        return convertView;
    }

    private int getNavigationIcon(int position) {
        // This default covers every position not matched below, which in a 10-row menu is only row
        // 9, the login or logout row, in both states.
        int src = R.drawable.menu_logout_selector;

        // Login state is read at bind time; rows already on screen keep their old icons until the
        // list is rebound.
        if(model.isLoggedIn()) {
            if (position == LOGGED_IN_ITEM_HOME) {
                src = R.drawable.menu_home_selector;
            } else if (position == LOGGED_IN_ITEM_SHOP) {
                src = R.drawable.menu_shop_selector;
            } else if (position == LOGGED_IN_ITEM_PROMOTIONS) {
                src = R.drawable.menu_promo_selector;
            } else if (position == LOGGED_IN_ITEM_LISTS) {
                src = R.drawable.menu_mylists_selector;
            } else if (position == LOGGED_IN_ITEM_ORDERS) {
                src = R.drawable.menu_orders_selector;
            } else if (position == LOGGED_IN_ITEM_BOOK_A_SLOT) {
                src = R.drawable.menu_bookslot_selector;
            } else if (position == LOGGED_IN_ITEM_STORE_FINDER) {
                src = R.drawable.menu_storefinder_selector;
            } else if (position == LOGGED_IN_ITEM_MY_ACCOUNT) {
                src = R.drawable.menu_myaccount_selector;
            } else if (position == LOGGED_IN_ITEM_HELP) {
                src = R.drawable.menu_help_selector;
            }
        } else {
            if (position == ANON_ITEM_HOME) {
                src = R.drawable.menu_home_selector;
            } else if (position == ANON_ITEM_SHOP) {
                src = R.drawable.menu_shop_selector;
            } else if (position == ANON_ITEM_PROMOTIONS) {
                src = R.drawable.menu_promo_selector;
            } else if (position == ANON_ITEM_LISTS) {
                src = R.drawable.menu_mylists_selector;
            } else if (position == ANON_ITEM_ORDERS) {
                src = R.drawable.menu_orders_selector;
            } else if (position == ANON_ITEM_BOOK_A_SLOT) {
                src = R.drawable.menu_bookslot_selector;
            } else if (position == ANON_ITEM_STORE_FINDER) {
                src = R.drawable.menu_storefinder_selector;
            } else if (position == ANON_ITEM_MY_ACCOUNT) {
                src = R.drawable.menu_myaccount_selector;
            } else if (position == ANON_ITEM_HELP) {
                src = R.drawable.menu_help_selector;
            }
        }

        return src;
    }

    /**
     * Writes the logout label over index 9 and redraws. The items array needs at least 10 entries,
     * or this throws ArrayIndexOutOfBoundsException.
     */
    public void userIsLoggedIn() {
        items[LOGGED_IN_ITEM_LOGOUT] = logout;
        notifyDataSetChanged();
    }

    /**
     * Reverse of userIsLoggedIn: puts the login label back at index 9.
     */
    public void userLoggedOut() {
        items[LOGGED_IN_ITEM_LOGOUT] = login;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CheckedTextView checkedTextView;
    }
}
