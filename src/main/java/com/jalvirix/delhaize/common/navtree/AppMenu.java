/*
 * Lists, as four nested enums, the entries a menu can offer: the top level and the Lists, Help and
 * My Account sections. The event classes in this package each carry one of these constants to name
 * the entry that was picked.
 */
package com.jalvirix.delhaize.common.navtree;

public class AppMenu {

    public static enum MainMenu {
        HOME,
        SHOPPING, PROMOTIONS, LOADTOCARD, BOOK_SLOT, STORE_FINDER,MY_ACCOUNT_SEPARATOR, LISTS, RESERVATIONS,
        MY_ACCOUNT,LOGIN, LOGOUT, REGISTRATION,
        PLUSCARD,
        HELP
    }

    public static enum Lists {
        NOTES,
        CREATE_LIST,
        SHOW_LIST
    }

    public static enum Help {
        FAQ,
        CONTACT_US,
        GENERAL_SALES_CONDITIONS,
        COMPANY_INFORMATION,
        PRIVACY,
        VERSION_INFO;
    }

    public static enum MyAccount {
        MY_CARD,
        MY_DELIVERY_ADDRESSES,
        CHANGE_PASSWORD,
        UPDATE_EMAIL,
        UPDATE_DETAILS,
        COMM_PREFERENCES,
        NOTIFICATION_PREFERENCE,
        CHANGE_LANG,
        FAV_PICK_UP_STORE
    }



}
