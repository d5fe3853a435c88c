/*
 * Bus event that carries a single address-book item, or whatever value was passed in, null
 * included, to its subscribers.
 */
package com.jalvirix.delhaize.common.hd.network.otto;

import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;

public class GetAddressBookItemCompleteEvent {

    private AddressBookItem addressBookItem;

    public GetAddressBookItemCompleteEvent(AddressBookItem addressBookItem) {
        this.addressBookItem = addressBookItem;
    }

    public AddressBookItem getAddressBookItem() {
        return addressBookItem;
    }
}
