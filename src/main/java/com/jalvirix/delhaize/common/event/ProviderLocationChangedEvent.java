/*
 * Empty class with no state; its type is the only thing it carries.
 */
package com.jalvirix.delhaize.common.event;

public class ProviderLocationChangedEvent {
}
