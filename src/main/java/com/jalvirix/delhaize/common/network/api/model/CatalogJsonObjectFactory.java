/*
 * Turns catalog JSON into model arrays and hands them to the application's DatabaseModel. The two
 * public getCategories entry points wrap a byte array or a stream in a Jackson parser and delegate
 * to the parser-based overload. That overload reads each object of the top-level array and stores
 * the categories before returning them; parse and I/O failures are logged and give a null result.
 * updateProductCount uses the same reading loop for product counts and returns the count the
 * database reports, and all methods share one static ObjectMapper that ignores unknown JSON
 * properties.
 */
package com.jalvirix.delhaize.common.network.api.model;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCount;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CatalogJsonObjectFactory {

    private static final String TAG = CatalogJsonObjectFactory.class.getSimpleName();
    /**
     * Shared mapper; fields in the JSON that the model classes do not declare are skipped instead
     * of failing the read.
     */
    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ProductGroupCategory[] getCategories(Context context, JsonParser parser)
            throws JsonParseException, IOException {
        List<ProductGroupCategory> categoryList = new ArrayList<ProductGroupCategory>();
        // Steps onto the first token, expected to be the array start; nextValue then lands on each
        // element, and the loop ends at the closing bracket or at the first element that is not an
        // object.
        parser.nextToken();
        while (parser.nextValue() == JsonToken.START_OBJECT) {
            categoryList.add(mapper.readValue(parser, ProductGroupCategory.class));
		}
        ProductGroupCategory[] categories = categoryList.toArray(new ProductGroupCategory[categoryList.size()]);
        // Categories are written to storage before being returned, so the caller receives the same
        // array that was stored.
        DatabaseModel database = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
        database.addCategories(categories);

        return categories;
    }

    public static ProductGroupCategory[] getCategories(Context context, byte[] data) {
        ProductGroupCategory[] categories = null;
        // Null or zero-length data skips parsing entirely and returns null rather than an empty
        // array.
        if (data != null && data.length > 0) {
            JsonFactory factory = new JsonFactory();
            JsonParser parser;
            try {
                parser = factory.createParser(data);
                categories = getCategories(context, parser);
            } catch (JsonParseException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            } catch (IOException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            }
        }
        return categories;
    }

    /**
     * Only a null stream is rejected up front; an empty stream reaches the parser and yields an
     * empty array.
     */
    public static ProductGroupCategory[] getCategories(Context context, InputStream data) {
        ProductGroupCategory[] categories = null;
        if (data != null) {
            JsonFactory factory = new JsonFactory();
            JsonParser parser;
            try {
                parser = factory.createParser(data);
                categories = getCategories(context, parser);
            } catch (JsonParseException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            } catch (IOException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            }
        }
        return categories;
    }

    /**
     * Returns 0 when the data is empty or nothing could be parsed; objects read before a parse
     * error are kept and still passed to the database.
     */
    public static int updateProductCount(Context context, byte[] data) {
        List<ProductCount> products = new ArrayList<ProductCount>();
        if (data != null && data.length > 0) {
            JsonFactory factory = new JsonFactory();
            JsonParser parser;
            try {
                parser = factory.createParser(data);
                parser.nextToken();
                while (parser.nextValue() == JsonToken.START_OBJECT) {
                    products.add(mapper.readValue(parser, ProductCount.class));
                }
            } catch (JsonParseException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            } catch (IOException e) {
                Logger.LOGE(TAG, e.getLocalizedMessage());
            }
        }
        int updated = 0;
        // Skips the database call when no counts were parsed.
        if (products.size() > 0) {
            ProductCount[] productCounts = products.toArray(new ProductCount[products.size()]);
            DatabaseModel database = (DatabaseModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
            updated = database.updateProductCount(productCounts);
        }
        return updated;
    }
}
