/*
 * Has no fields or methods; only its type tells it apart from others.
 */
package com.jalvirix.delhaize.common.event;

public class BookSlotEventFromLogin {
}
