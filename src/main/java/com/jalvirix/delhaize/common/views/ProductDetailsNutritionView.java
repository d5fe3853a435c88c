/*
 * Builds a vertical list of nutrient rows. Each nutrient entry with a non-empty value list becomes
 * one inflated cell, titled by its nutrient id and showing up to four values in fixed columns.
 * Both the outer array and each value list are sorted in place, so the caller's arrays are
 * reordered.
 */
package com.jalvirix.delhaize.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrientAllegeryValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductNutrientValueList;

import java.util.Arrays;

public class ProductDetailsNutritionView extends LinearLayout {

    LayoutInflater inflater;

    public ProductDetailsNutritionView(Context context) {
        super(context);
        initView(context);
    }

    public ProductDetailsNutritionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
    }

    public void setNutritionValue(ProductNutrientAllegeryValue[] nutrientValues) {
        // Null or empty input returns before clearing, so previously shown rows stay visible.
        if (nutrientValues == null || nutrientValues.length == 0) { return; }

        removeAllViews();

        // Sorts by natural ordering in place, which fixes the row order.
        Arrays.sort(nutrientValues);

        for (ProductNutrientAllegeryValue productNutrientAllegeryValue : nutrientValues) {

            ProductNutrientValueList[] nutrientValueList = productNutrientAllegeryValue.getProductNutrientValueList();
            // Entries without any values produce no row at all.
            if (nutrientValueList == null || nutrientValueList.length <= 0) { continue; }
            Arrays.sort(nutrientValueList);
            // Inflated with this as parent only for layout params, without attaching; the cell is
            // added after its texts are filled.
            View cell = inflater.inflate(R.layout.view_product_details_nutrition_cell, this, false);
            TextView nutritionTitleText =  (TextView) cell.findViewById(R.id.product_detail_nutritional_title);
            TextView nutritionValueCol1Text =  (TextView) cell.findViewById(R.id.product_detail_nutritional_1col_text);
            TextView nutritionValueCol2Text =  (TextView) cell.findViewById(R.id.product_detail_nutritional_2col_text);
            TextView nutritionValueCol3Text =  (TextView) cell.findViewById(R.id.product_detail_nutritional_3col_text);
            TextView nutritionValueCol4Text =  (TextView) cell.findViewById(R.id.product_detail_nutritional_4col_text);

            nutritionTitleText.setText(productNutrientAllegeryValue.getProductNutrientId());

            // Values after the fourth are dropped. Columns with no value keep the layout's own
            // text: with 2 values, columns 3 and 4 are left untouched.
            int numNutritionValues = nutrientValueList.length;

            if (numNutritionValues >= 1) nutritionValueCol1Text.setText(nutrientValueList[0].getProductNutrientValueListValue());
            if (numNutritionValues >= 2) nutritionValueCol2Text.setText(nutrientValueList[1].getProductNutrientValueListValue());
            if (numNutritionValues >= 3) nutritionValueCol3Text.setText(nutrientValueList[2].getProductNutrientValueListValue());
            if (numNutritionValues >= 4) nutritionValueCol4Text.setText(nutrientValueList[3].getProductNutrientValueListValue());

            addView(cell);
        }
    }
}
