/*
 * Declares an empty type with no fields or methods, so its instances carry no data.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

public class ListUpdate {
}
