/*
 * Bus event carrying an address list; RetrieveAddressesTask can post it twice in one run, first
 * with the stored addresses and then with the server's.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;

public class GetAddressBookItemsCompleteEvent {

    private AddressBookItem[] addressBookItems;

    public GetAddressBookItemsCompleteEvent(AddressBookItem[] addressBookItems) {
        this.addressBookItems = addressBookItems;
    }

    public AddressBookItem[] getAddressBookItems() {
        return addressBookItems;
    }
}
