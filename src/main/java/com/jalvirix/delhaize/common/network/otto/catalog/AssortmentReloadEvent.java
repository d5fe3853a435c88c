/*
 * Empty event class with no fields; its type alone is the signal to any receiver.
 */
package com.jalvirix.delhaize.common.network.otto.catalog;

public class AssortmentReloadEvent {

}
