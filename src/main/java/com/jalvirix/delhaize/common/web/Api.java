/*
 * Declares the Retrofit calls for user registration rules and the address book. Each call returns
 * an RxJava Single or Completable, and WebRequestManager binds the interface to the shared client.
 * Most calls take their full endpoint URL from the caller instead of a fixed path.
 */
package com.jalvirix.delhaize.common.web;

import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.network.api.model.user.Cities;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.Regions;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SubmitSubscriptionResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {

    @GET
    Single<Regions> getRegions(@Url String url);

    @GET
    Single<Cities> getRegionCities(@Url String url);

    @GET
    Single<PasswordPolicy> getPasswordPolicy(@Url String url);

    /**
     * Each list entry becomes its own repeated query parameter, so rules a and b give
     * rules=a&rules=b.
     */
    @GET
    Single<Map<String, ConfirmationRule>> getConfirmationRules(
            @Url String url,
            @Query(value = "rules") List<String> rules);

    /**
     * Completable reports only success or failure and yields no response value.
     */
    @POST
    Completable submitLegalAgeRule(
            @Url String url,
            @Body LegalAgeRuleValue value
    );

    @POST
    Completable submitPhoneNotificationRule(
            @Url String url,
            @Body PhoneNotificationRuleValue value
    );

    @POST
    Single<SubmitSubscriptionResponse> submitSubscriptions(
            @Url String url,
            @Body List<ShortSubscription> subscriptions
    );

    /**
     * The leading slash makes this path resolve from the host root, so any path part of the base
     * URL is dropped.
     */
    @GET("/rest/v1/customers/current/addressBook/{id}")
    Single<AddressBookItem> getAddressBookItem(@Path("id") String id, @Query("language") String language);

}
