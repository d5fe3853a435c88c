/*
 * Hosts the card-management layout and closes itself when a CardViewCancelEvent arrives on the
 * Otto bus, such as the one posted by the cancel button in CardAdapter's new-card item.
 */
package com.jalvirix.delhaize.common.olp.activities;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.olp.event.CardViewCancelEvent;
import com.squareup.otto.Subscribe;

public class CardManagementActivity extends BaseDelhaizeActivity {
    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_card_management;
    }

    @Subscribe
    public void onCardListCancelEvent(CardViewCancelEvent cardViewCancelEvent) {
        if (cardViewCancelEvent != null) {
            finish();
        }
    }
}
