/*
 * Marker event with no fields; receiving an instance is the entire signal.
 */
package com.jalvirix.delhaize.common.network.otto.lists;

public class AddToListUnavailableEvent {

}
