/*
 * Declares three Otto subscriber callbacks. One implementing class can then receive main menu
 * selections, product category selections and GetUserDetailsCompleteEvent results from the same
 * bus.
 */
package com.jalvirix.delhaize.common.navtree.otto.listeners;

import com.jalvirix.delhaize.common.navtree.otto.events.MainMenuItemSelectedEvent;
import com.jalvirix.delhaize.common.navtree.otto.events.ProductCategorySelectedEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.squareup.otto.Subscribe;

public interface MainMenuListener {

    @Subscribe
    void onMainItemSelected(MainMenuItemSelectedEvent event);

    @Subscribe
    void onProductCategorySelected(ProductCategorySelectedEvent event);

    @Subscribe
    void onUserDetailsRetrieved(GetUserDetailsCompleteEvent event);
}
