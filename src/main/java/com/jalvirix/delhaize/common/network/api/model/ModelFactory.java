package com.jalvirix.delhaize.common.network.api.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.utils.Logger;

import java.io.IOException;

/**
 * Builds api model objects from JSON text (server answers, JSON columns of the cache database and
 * JSON kept in preferences).
 */
public class ModelFactory {

    private static final String TAG = ModelFactory.class.getSimpleName();

    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        // Unknown JSON fields are ignored so that extra server fields do not fail the whole parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Returns null for null or empty JSON and when the JSON does not parse into the class.
     */
    public static <T> T getItem(String json, Class<T> itemClass) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(json, itemClass);
        } catch (IOException e) {
            Logger.LOGE(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return JsonFactory.toJson(object);
    }
}
