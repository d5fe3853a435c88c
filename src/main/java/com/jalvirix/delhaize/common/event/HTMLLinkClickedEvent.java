/*
 * Has no state at all; its class identity is all it conveys.
 */
package com.jalvirix.delhaize.common.event;

public class HTMLLinkClickedEvent {
}
