package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Most recently viewed product codes, oldest first, capped at MAX_NUM_PRODUCTS_IN_HISTORY.
 */
public class PrevViewedProductsPreferences extends Prefs {

    private static final String KEY_VIEWED_PRODUCTS = "viewed_products_history";
    private static final int MAX_NUM_PRODUCTS_IN_HISTORY = 20;

    /**
     * Returns null when no history has been saved.
     */
    public static String[] getViewedProducts(Context context) {
        String[] temp = null;

        SharedPreferences prefs = getPrefs(context);
        String jsonString = prefs.getString(KEY_VIEWED_PRODUCTS, null);

        if (jsonString != null) {
            temp = ModelFactory.getItem(jsonString, String[].class);
        }

        return temp;
    }

    public static void addProduct(Context context, String code) {
        String toAdd = code;
        String[] temp;
        String[] array;


        SharedPreferences prefs = getPrefs(context);
        String jsonString = prefs.getString(KEY_VIEWED_PRODUCTS, null);

        if (jsonString != null) {
            temp = ModelFactory.getItem(jsonString, String[].class);

            Queue<String> productsCodeQueue = new LinkedList<>(Arrays.asList(temp));

            // if the current product is already present in the history, we remove it from its current location and we re-add
            // it at the end, so it becomes the most recent entry of the queue
            productsCodeQueue.remove(code);

            // if the history is greater than the limit, we remove the first element (i.e. the older one)
            while (productsCodeQueue.size() >= MAX_NUM_PRODUCTS_IN_HISTORY) {
                // Trims to one below the cap before adding, so the list never exceeds 20; with 20
                // stored, a new code drops the oldest and the list stays at 20.
                productsCodeQueue.remove();
            }
            // The newest code always goes last.
            productsCodeQueue.add(toAdd);
            array = new String[productsCodeQueue.size()];
            productsCodeQueue.toArray(array);

        } else {
            array = new String[]{toAdd};
        }

        jsonString = JsonFactory.toJson(array);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_VIEWED_PRODUCTS, jsonString);
        editor.apply();
    }

    public static void clearViewedProducts(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(KEY_VIEWED_PRODUCTS);
        editor.apply();
    }
}
