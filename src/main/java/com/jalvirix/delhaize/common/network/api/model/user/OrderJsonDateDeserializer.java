/*
 * Turns a JSON date string into a Long by passing the token text to DateUtils.toDateMillis,
 * together with the application context taken from BaseDelhaizeApplication. The application
 * instance must therefore exist before any Order is parsed. Order's setLastModifiedTime names this
 * class through @JsonDeserialize.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.io.IOException;

public class OrderJsonDateDeserializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws
            IOException, JsonProcessingException {
        // Jackson supplies no Android context, so the context comes from the application
        // singleton.
        Context context = BaseDelhaizeApplication.getInstance().getApplicationContext();
        return DateUtils.toDateMillis(context, jsonParser.getText());
    }
}
