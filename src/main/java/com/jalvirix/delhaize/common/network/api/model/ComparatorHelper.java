/*
 * Supplies the ordering rules for sorting orders and products. Every public compare method first
 * calls compareBase, which ranks a null argument after a non-null one and returns the FALL_THROUGH
 * sentinel only when both are non-null. Each method then compares its own key and, on a tie, falls
 * back to another comparison, usually manufacturer name and then product name. The two Comparator
 * classes hold a Context only to pass it to the date conversions in the order methods. Orders sort
 * latest first, prices ascending, and strings through a US-locale Collator at primary strength,
 * which ignores case and accent differences.
 */
package com.jalvirix.delhaize.common.network.api.model;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.user.Order;
import com.jalvirix.delhaize.common.utils.DateUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorHelper {

    private static final String TAG = ComparatorHelper.class.getSimpleName();

    /**
     * Sorts orders by grocery slot date, latest first.
     */
    public static class OrderComparator implements Comparator<Order> {

        Context context;

        public OrderComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Order a, Order b) {
            return compareOrderByDeliveryDate(context, a, b);
        }

    }

    /**
     * Sorts orders by last modified day, latest first.
     */
    public static class OrderComparatorMostRecent implements Comparator<Order> {

        Context context;

        public OrderComparatorMostRecent(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Order a, Order b) {
            return compareOrderByLastUpdated(context, a, b);
        }
    }

    private static final int NEUTRAL = 0;
    private static final int NEGATIVE = -1;
    private static final int POSITIVE = 1;
    /**
     * Returned by compareBase only when both values are non-null; because it is negative, every
     * caller checks for it before using the result as an ordering.
     */
    private static final int FALL_THROUGH = -2;

    public static int compareOrderByDeliveryDate(Context context, Order a, Order b) {

        // Null checks cascade from order to slot to date string, and a null at any level decides
        // the result; for example, an order without a slot sorts after one that has a slot.
        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            GrocerySlot gsa = a.getGrocerySlot();
            GrocerySlot gsb = b.getGrocerySlot();
            result = compareBase(gsa, gsb);
            if (result == FALL_THROUGH) {
                String stra = gsa.getDate();
                String strb = gsb.getDate();
                result = compareBase(stra, strb);
                if (result == FALL_THROUGH) {
                    long la = DateUtils.toDateMillis(context, stra);
                    long lb = DateUtils.toDateMillis(context, strb);
                    // The sign is reversed so that later dates come first: la=2000 and lb=1000
                    // give NEGATIVE, placing a before b.
                    result = (la == lb ? NEUTRAL : (la > lb ? NEGATIVE : POSITIVE));
                }
            }
        }
        return result;
    }

    public static int compareOrderByLastUpdated(Context context, Order a, Order b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            result = compareBase(a, b);
            if (result == FALL_THROUGH) {
                // Modification times are formatted to strings and parsed back with the dd-MM-yyyy
                // pattern, and the resulting millis are compared latest first.
                String stra = DateUtils.toFormattedStringDayMonthYear(context, a.getLastModifiedTime());
                String strb = DateUtils.toFormattedStringDayMonthYear(context, b.getLastModifiedTime());
                result = compareBase(stra, strb);
                if (result == FALL_THROUGH) {
                    long la = DateUtils.fromFormattedString(stra, "dd-MM-yyyy").getTime();
                    long lb = DateUtils.fromFormattedString(strb, "dd-MM-yyyy").getTime();
                    result = (la == lb ? NEUTRAL : (la > lb ? NEGATIVE : POSITIVE));
                }
            }
        }
        return result;
    }

    public static int compareProductPricePieces(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            float fa = a.getPrice().getValue();
            float fb = b.getPrice().getValue();
            // Equal prices fall back to manufacturer and product name; for example, two products
            // at 1.99 are ordered by manufacturer name.
            if (fb == fa) {
                result = compareProductBrandNames(a, b);
            } else if (fa < fb) {
                result = NEGATIVE;
            } else {
                result = POSITIVE;
            }
        }
        return result;
    }

    public static int compareProductUnitPrices(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            // Same rule as compareProductPricePieces, applied to the unit price.
            float fa = a.getPrice().getUnitPrice();
            float fb = b.getPrice().getUnitPrice();
            if (fb == fa) {
                result = compareProductBrandNames(a, b);
            } else if (fa < fb) {
                result = NEGATIVE;
            } else {
                result = POSITIVE;
            }
        }
        return result;
    }

    public static int compareProductBrandNames(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            String ma = a.getManufacturerName();
            String mb = b.getManufacturerName();
            // Manufacturer name is the primary key, and product name breaks ties.
            result = compareStrings(ma, mb);
            if (result == NEUTRAL) {
                ma = a.getName();
                mb = b.getName();
                result = compareStrings(ma, mb);
            }
        }
        return result;
    }

    public static int compareProductNames(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            String na = a.getName();
            String nb = b.getName();
            // The reverse of compareProductBrandNames: product name first, manufacturer name on
            // ties.
            result = compareStrings(na, nb);
            if (result == NEUTRAL) {
                na = a.getManufacturerName();
                nb = b.getManufacturerName();
                result = compareStrings(na, nb);
            }
        }
        return result;
    }

    public static int compareProductDepartments(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            String na = a.getDepartment();
            String nb = b.getDepartment();
            // Products in the same department fall back to manufacturer and product name ordering.
            result = compareStrings(na, nb);
            if (result == NEUTRAL) {
                result = compareProductBrandNames(a, b);
            }
        }
        return result;
    }

    public static int compareProductPromotions(Product a, Product b) {

        int result = compareBase(a, b);
        if (result == FALL_THROUGH) {
            // Products with promotions come first
            Promotion[] pa = a.getPotentialPromotions();
            Promotion[] pb = b.getPotentialPromotions();
            // Only a non-null, non-empty array counts as having promotions; products on the same
            // side of that split are ordered by manufacturer and product name.
            if (pa != null && pa.length != 0) {
                if (pb != null && pb.length != 0) {
                    result = compareProductBrandNames(a, b);
                } else {
                    result = NEGATIVE;
                }
            } else if (pb != null && pb.length != 0) {
                result = POSITIVE;
            } else {
                result = compareProductBrandNames(a, b);
            }
        }
        return result;
    }

    /**
     * NEUTRAL when both are null, POSITIVE when only a is null and NEGATIVE when only b is null,
     * so nulls move to the end of an ascending sort.
     */
    private static int compareBase(Object a, Object b) {
        if (a == null) {
            return (b == null ? NEUTRAL : POSITIVE);
        } else {
            return (b == null ? NEGATIVE : FALL_THROUGH);
        }
    }

    /**
     * A null string is logged and treated as empty, so it sorts as an empty string would.
     */
    public static int compareStrings(String a, String b) {

        if (a == null) {
            Log.e(TAG, "compareStrings parameter a is null");
            a = "";
        }
        if (b == null) {
            Log.e(TAG, "compareStrings parameter b is null");
            b = "";
        }
        // A new Collator is fetched on each call; at PRIMARY strength "Apple" and "apple" compare
        // as 0.
        Collator collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(a, b);
    }
}
