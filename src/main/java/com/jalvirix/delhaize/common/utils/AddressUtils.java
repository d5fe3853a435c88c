/*
 * Builds one-line address strings from address book entries and cart delivery addresses, checks
 * whether the current cart's home delivery address has a postcode, and finds a supported country
 * by phone code. The public overloads for the two address types read the same fields and share
 * private formatting helpers.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.DeliveryAddress;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountry;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;

/**
 * This class serves as a helper to the Addressbook operations.
 */
public class AddressUtils {

    public static String getStreetAndNumber(AddressBookItem address) {
        return formatStreetAndNumber(address.getStreetName(), address.getHouseNumberName());
    }

    public static String getStreetAndNumber(DeliveryAddress deliveryAddress) {
        return formatStreetAndNumber(deliveryAddress.getStreetName(), deliveryAddress.getHouseNumberName());
    }

    public static String getTownAndPostCode(AddressBookItem address) {
        return formatTownAndPostCode(address.getTown(), address.getPostalCode());
    }

    public static String getTownAndPostCode(DeliveryAddress deliveryAddress) {
        return formatTownAndPostCode(deliveryAddress.getTown(), deliveryAddress.getPostalCode());
    }

    /**
     * Plain concatenation, so Brussels and 1000 give Brussels, 1000; a null part appears as the
     * text null.
     */
    public static String formatTownAndPostCode(String town, String postCode) {
        return String.valueOf(town + ", " + postCode);
    }

    private static String formatStreetAndNumber(String streetName, String houseNumberName) {
        StringBuilder streetAndNumber = new StringBuilder();
        streetAndNumber.append(streetName);
        // The separator and house number are added only when the house number is non-empty: Main
        // St and 12 give Main St, 12, while Main St and an empty value give Main St.
        if (!TextUtils.isEmpty(houseNumberName)) streetAndNumber.append(", ").append(houseNumberName);
        return streetAndNumber.toString();
    }

    public static boolean doesCartAddressHavePostcode(Context context) {
        // Reads the client cart from the CartModel held by the application; true only for a
        // non-null HOME_DELIVERY cart whose delivery address exists and has a non-empty postcode.
        CartModel model = (CartModel) ((BaseDelhaizeApplication) context.getApplicationContext()).
                getModel(CartModel.class);
        Cart cart = model.getClientCart();
        if (cart != null && cart.getDispatchType().equals("HOME_DELIVERY")
                && cart.getDeliveryAddress() != null) {
            DeliveryAddress deliveryAddress = cart.getDeliveryAddress();
            String postcode = deliveryAddress.getPostalCode();
            return !Utils.isEmpty(postcode);
        }
        return false;
    }

    public static String getTownAndRegion(DeliveryAddress deliveryAddress) {
        // Without a region only the town is returned; with one the result is the region name, a
        // comma, then the town.
        if (deliveryAddress.getRegion() != null) {
            return getTownAndRegion(deliveryAddress.getRegion().getName(), deliveryAddress.getTown());
        } else {
            return deliveryAddress.getTown();
        }
    }

    public static String getTownAndRegion(AddressBookItem addressBookItem) {
        if (addressBookItem.getRegion() != null) {
            return getTownAndRegion(addressBookItem.getRegion().getName(), addressBookItem.getTown());
        } else {
            return addressBookItem.getTown();
        }
    }

    private static String getTownAndRegion(String regionName, String town) {
        // Region comes first: Flanders and Ghent give Flanders, Ghent.
        return String.format("%s, %s", regionName, town);
    }

    @Nullable
    public static SupportCountry getCountryByPhoneCode(SupportCountryArray countryArray, String phoneCode) {
        // Returns the first country whose phone code equals the given one exactly, or null when
        // none does.
        for (SupportCountry country : countryArray.getCountries()) {
            if (country.getPhoneCode().equals(phoneCode)) return country;
        }

        return null;
    }

}
