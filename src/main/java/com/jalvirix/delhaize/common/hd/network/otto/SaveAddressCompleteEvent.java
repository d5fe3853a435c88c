/*
 * Bus event for a finished address save, built either from an error flag or from the resulting
 * address list. The list constructor leaves error false, and the flag constructor leaves the list
 * null, so after an error getAddressBookItems returns null.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;

public class SaveAddressCompleteEvent {

    private boolean error = false;
    private AddressBookItem[] addressBookItems;

    public SaveAddressCompleteEvent(boolean error) {
        this.error = error;
    }

    public SaveAddressCompleteEvent(AddressBookItem[] addressBookItems) {
        this.addressBookItems = addressBookItems;
    }

    public boolean isError() {
        return error;
    }

    public AddressBookItem[] getAddressBookItems() {
        return addressBookItems;
    }
}
