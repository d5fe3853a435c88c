package com.jalvirix.delhaize.common.jobs.cards;

import android.content.Intent;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.hd.model.AddressBookModel;
import com.jalvirix.delhaize.common.hd.network.otto.CheckPostcodeValidationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J50: the delivery postcode check. With has_address_regions_and_city_fields the postcode comes from an area and a
 * city picked from lists that are requested through Retrofit; that request carries the API-key header whose name
 * is left blank in the source, which OkHttp refuses, so the screen takes its error path.
 */
public class PostcodeCheckTest extends CardsCase {

    @Test
    public void refusedAreaListLeavesTheCheckAskingForAreaAndCity() {
        Intent anonymous = new Intent().putExtra(PostcodeDeliveryAddressActivity.LAUNCH_ANONYMOUS_JOURNEY, true);
        PostcodeDeliveryAddressActivity check = launch(PostcodeDeliveryAddressActivity.class, anonymous);
        waitUntil("the area list error", () -> texts(screen(check)).contains("The areas could not be loaded."));

        check.findViewById(R.id.check_postcode_button).performClick();
        idle();
        assertTrue(texts(screen(check)).contains("Please choose a city."));
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    public static class Answers {
        final List<Boolean> errors = new ArrayList<>();

        @Subscribe
        public void onCheck(CheckPostcodeValidationCompleteEvent event) {
            errors.add(event.isError());
        }
    }

    @Test
    public void postcodesAreFourDigitsAndTheStandInServesBrusselsAndGhent() {
        AddressBookModel addresses = BaseDelhaizeApplication.getInstance().getModel(AddressBookModel.class);
        assertTrue(addresses.validatePostcodeFormat("1000"));
        assertFalse("three digits", addresses.validatePostcodeFormat("100"));
        assertFalse("a letter", addresses.validatePostcodeFormat("10A0"));
        assertFalse("empty", addresses.validatePostcodeFormat(""));

        Answers answers = new Answers();
        BusProvider.getInstance().register(answers);
        try {
            for (String postcode : new String[] {"1050", "9000", "4000"}) {
                addresses.performPostcodeValidationCheck(postcode);
                int expected = answers.errors.size() + 1;
                waitUntil("the check of " + postcode, () -> answers.errors.size() == expected);
            }
        } finally {
            BusProvider.getInstance().unregister(answers);
        }
        assertEquals(List.of(false, false, true), answers.errors);
    }
}
