/*
 * Carries the saved-card array from a finished card-list lookup and returns the array reference as
 * given, which may be null.
 */
package com.jalvirix.delhaize.common.olp.network.otto;

import com.jalvirix.delhaize.common.olp.network.model.Card;

public class GetSaveCardListCompleteEvent {

    private Card cards[];

    public GetSaveCardListCompleteEvent(Card[] cards){
        this.cards = cards;
    }

    public Card[] getSavedCards() {
        return cards;
    }
}
