/*
 * Empty class, so an instance carries no data beyond its own type.
 */
package com.jalvirix.delhaize.common.event;

public class EmptyBasketEvent {
}
