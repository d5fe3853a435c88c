package com.jalvirix.delhaize.common.olp.network.otto;

/**
 * Carries no data; posted once a card has been made the default.
 */
public class NewDefaultCard {

    public NewDefaultCard(){
        //Just to inform of a new default card
    }
}
