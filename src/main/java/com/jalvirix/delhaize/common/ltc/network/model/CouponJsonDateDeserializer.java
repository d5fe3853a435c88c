/*
 * Converts a JSON token's text into a Long for Coupon's validity dates. It takes the application
 * context from the BaseDelhaizeApplication singleton, because Jackson passes none, and hands the
 * current token's text to DateUtils.toDateMillis.
 */
package com.jalvirix.delhaize.common.ltc.network.model;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.io.IOException;

public class CouponJsonDateDeserializer extends JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        Context context = BaseDelhaizeApplication.getInstance().getApplicationContext();
        return DateUtils.toDateMillis(context, jp.getText());
    }
}
