package com.jalvirix.delhaize.common.network.api.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.jalvirix.delhaize.common.utils.Logger;

/**
 * Writes api model objects as JSON text, for request bodies and for the JSON columns and
 * preferences that ModelFactory reads back.
 */
public class JsonFactory {

    private static final String TAG = JsonFactory.class.getSimpleName();

    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * Returns null when the object cannot be written; a null object gives the text "null".
     */
    public static String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Logger.LOGE(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
