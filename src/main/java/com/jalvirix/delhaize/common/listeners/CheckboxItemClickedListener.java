package com.jalvirix.delhaize.common.listeners;

/**
 * This interface is to give a callback from the recycler view to the fragment
 */
public interface CheckboxItemClickedListener {
    /**
     * Implementations drive the select-all tick and the add-selected-to-basket button from these
     * calls.
     */
    void onInsertTickSelectAll();
    void onRemoveTickSelectAll();
    void enableAddSelectedToBasket(boolean enable);
}
