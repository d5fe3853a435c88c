/*
 * Parses a JSON array of coupons from raw response bytes with one shared Jackson ObjectMapper, and
 * returns null on null input or on any parse or read failure.
 */
package com.jalvirix.delhaize.common.ltc.network;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;

import java.io.IOException;

public class CouponJsonObjectFactory {

	private static final ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		// JSON fields that Coupon does not declare are skipped instead of failing the whole array.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	public static Coupon[] getCoupons(byte[] data) {
		if (data != null) {
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jsonParser = null;
			try {
				jsonParser = jsonFactory.createParser(data);
				// Reads the top level as an array, so a JSON object or any other shape throws and
				// ends in null.
				return mapper.readValue(jsonParser, Coupon[].class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
