/*
 * Maps a rule type string to the concrete ConfirmationRule value class and parses the JSON into it
 * with the supplied ObjectMapper.
 */
package com.jalvirix.delhaize.common.network.json;

import android.os.Parcelable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.RuleValue;

import java.io.IOException;

public class RulesDeserializationFactory {

    private final ObjectMapper mapper;

    public RulesDeserializationFactory(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Returns null for any type other than the two RuleType constants, and a null type throws
     * NullPointerException from the switch. The raw casts let either concrete result be returned
     * as ConfirmationRule<T>, so T is whatever the caller expects and is not checked.
     */
    public <T extends RuleValue & Parcelable> ConfirmationRule<T> parseRule(String json,
            @RuleType String type)
            throws IOException {
        switch (type) {
            case RuleType.LEGAL_AGE:
                return (ConfirmationRule) mapper.readValue(json, new TypeReference<ConfirmationRule<LegalAgeRuleValue>>() {});
            case RuleType.MOBILE_NOTIFICATION:
                return (ConfirmationRule) mapper.readValue(json, new TypeReference<ConfirmationRule<PhoneNotificationRuleValue>>() {});
            default:
                break;
        }
        return null;
    }
}
