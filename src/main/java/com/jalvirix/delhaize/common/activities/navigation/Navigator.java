package com.jalvirix.delhaize.common.activities.navigation;

import android.app.Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Navigator {
    /**
     * Only FROM_CHECKOUT changes behaviour in PickUpNavigator; any other value, including unknown
     * ones, takes the default branch.
     */
    int FROM_DEFAULT_FLOW = 1;

    int FROM_BEGINNING = 2;

    int FROM_CHECKOUT = 3;

    /**
     * Source retention only: the annotation is dropped at compile time and nothing can read it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NavigatorFrom {
    }

    /**
     * Sequence of activities to follow when the user select the Book a slot entry from the main menu/my plan card
     * <ul>
     * <li>The user has no favourite store and therefore not slot booked - launch the store picker flow </li>
     * <li>The user has a slot booked - nothing to do </li>
     * <li>none of the above - launch the book a slot flow </li>
     * </ul>
     *
     * @param contextActivity the activity from which the flow is starting if any
     * @param from            the context from which the flow is starting: default flow, starting point etc
     */
    void bookSlotJourney(Activity contextActivity, int from);
}
