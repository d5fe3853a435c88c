package com.jalvirix.delhaize.common.olp.network.otto;

/**
 * Carries no data; posted on the bus once a card deletion succeeds.
 */
public class CardDeletedEvent {

    public CardDeletedEvent() {
        //Just to inform of deletion
    }
}
