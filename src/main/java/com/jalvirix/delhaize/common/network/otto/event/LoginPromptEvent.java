/*
 * Marker event with no fields; receiving an instance is the entire signal.
 */
package com.jalvirix.delhaize.common.network.otto.event;

public class LoginPromptEvent {

}
