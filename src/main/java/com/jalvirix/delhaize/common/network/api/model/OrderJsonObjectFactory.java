/*
 * Extracts the array under the "orders" field of a JSON response and maps it to Order objects,
 * passing over every other token. The scan stops at the first "orders" field name found at any
 * depth. If that field's value is not an array, or the field never appears, the result is null.
 * Parse and I/O errors are printed and also give null.
 */
package com.jalvirix.delhaize.common.network.api.model;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.network.api.model.user.Order;

import java.io.IOException;

public class OrderJsonObjectFactory {

    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static Order[] getOrders(byte[] data) {
        JsonFactory fac = null;
        JsonParser parser = null;
        Order[] orders = null;
        if (data != null) {
            fac = new JsonFactory();
            try {
                parser = fac.createParser(data);
                JsonToken current;
                // Walks the input one token at a time; nextToken returning null means the input
                // has ended.
                while (!parser.isClosed()) {
                    current = parser.nextToken();
                    if (current == null) {
                        break;
                    }
                    if (JsonToken.FIELD_NAME.equals(current)) {
                        if ("orders".equals(parser.getCurrentName())) {
                            current = parser.nextToken();
                            if (JsonToken.START_ARRAY.equals(current)) {
                                // The mapper consumes the whole array from its start token.
                                orders = mapper.readValue(parser, Order[].class);
                            }
                            // The scan stops after the first orders field, whether or not it held
                            // an array.
                            break;
                        }
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return orders;
    }

}
