/*
 * Marker event with an explicit empty constructor and no data to carry.
 */
package com.jalvirix.delhaize.common.network.otto.lists;

public class GetListWithProductCodeEvent {

    public GetListWithProductCodeEvent() {
    }

}
