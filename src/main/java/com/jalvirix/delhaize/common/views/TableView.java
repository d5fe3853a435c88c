package com.jalvirix.delhaize.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.Utils;

/**
 * Class to build table from given data
 */
public class TableView extends LinearLayout {

    /**
     * The left column holds one descriptor per row, and the right column holds one horizontal
     * layout of fields per row.
     */
    private LinearLayout mDescriptorView;
    private LinearLayout mContentView;

    /**
     * Both columns iterate this same array, so the nth descriptor lines up with the nth content
     * row.
     */
    private Row[] mRows;
    private Context mContext;

    private static final int CELL_WIDTH_DP = 150;
    private static final int CELL_HEIGHT_DP = 50;

    public TableView(Context context) {
        super(context);
        initialiseLayout(context);
    }

    public TableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialiseLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TableView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initialiseLayout(context);
    }

    /**
     * Initialise parent layout. This is always horizontally oriented and contains two columns.
     *
     * @param context the current context
     */
    private void initialiseLayout(Context context) {
        mContext = context;
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.nutritional_table_bg);
        // When a root is given, inflate returns that root, so contentView is this view itself.
        View contentView = View.inflate(mContext, R.layout.table_layout, this);
        // Save the content and descriptor LinearLayout as we dynamically fill them
        mDescriptorView = (LinearLayout) contentView.findViewById(R.id.main_column);
        mContentView = (LinearLayout) contentView.findViewById(R.id.right_table);
    }

    /**
     * Provide the layout with rows
     *
     * @param rows rows to draw
     */
    public void setRows(Row[] rows) {
        // The array is stored as given, not copied. A null array throws in the draw loops, and an
        // empty one just leaves the table blank.
        mRows = rows;
        // Clearing first is needed because the draw methods only append, so calling setRows twice
        // would duplicate rows.
        clearTable();
        drawTable();
    }

    /**
     * Clear the old descriptor and content from the view
     */
    private void clearTable() {
        mDescriptorView.removeAllViews();
        mContentView.removeAllViews();
    }

    /**
     * Draw descriptor and content of the table.
     */
    private void drawTable() {
        drawDescriptor();
        drawContent();
    }

    /**
     * Draws the first column with the descriptor from the {@link Row} object. Each entry separated
     * by a horizontal separator.
     */
    private void drawDescriptor() {
        for (int row = 0; row < mRows.length; row++) {
            Row currentRow = mRows[row];
            if (row != 0) { // We don't need a separator on top of the first element.
                mDescriptorView.addView(createHorizontalSeparatorView());
            }
            Field descriptor = currentRow.getDescriptor();
            TextView descriptorView = createDescriptorTextView();
            descriptorView.setText(descriptor.getTitle());
            descriptorView.setTypeface(descriptor.getTypeFace());
            mDescriptorView.addView(descriptorView);
        }
    }

    /**
     * Create a descriptor view. It is a TextView which can contain fixed size text.
     *
     * @return the descriptor view
     */
    private TextView createDescriptorTextView() {
        // Descriptors use the same CELL_HEIGHT_DP as the field cells, and both columns put a
        // 1-unit separator between rows, which keeps the two columns level.
        int heightDescriptorPx = Utils.dpToPixels(getContext(), CELL_HEIGHT_DP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, heightDescriptorPx);
        TextView descriptionView = (TextView) View.inflate(mContext, R.layout.table_view_descriptor, null);
        descriptionView.setLayoutParams(layoutParams);
        return descriptionView;
    }

    /**
     * Draws the values fields. Each row and each field separated by a separator.
     */
    private void drawContent() {
        for (int row = 0; row < mRows.length; row++) {
            Row currentRow = mRows[row];
            if (row != 0) { // We don't need a separator on top of the first element.
                mContentView.addView(createHorizontalSeparatorView());
            }

            Field[] fields = currentRow.getFields();
            LinearLayout linearLayout = createTableRowLayout();
            // Rows may have different field counts. Each row is as wide as its fields, for example
            // 3 fields give 3×150 + 2×1 = 452 dp.
            for (int col = 0; col < fields.length; col++) {
                Field currentField = fields[col];
                if (col != 0) {
                    // We don't need the first vertical separator.
                    linearLayout.addView(createVerticalSeparatorView());
                }
                TextView field = createFieldTextView();
                // Field titles are parsed as HTML, while descriptor titles are set as plain text.
                field.setText(Html.fromHtml(currentField.getTitle()));
                field.setTypeface(currentField.getTypeFace());
                linearLayout.addView(field);
            }
            mContentView.addView(linearLayout);
        }
    }

    /**
     * Create a single layout for each row
     *
     * @return the row layout
     */
    private LinearLayout createTableRowLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(HORIZONTAL);
        return linearLayout;
    }

    /**
     * Create a field to display the data on right side.
     *
     * @return the field view
     */
    private TextView createFieldTextView() {
        int widthFieldPx = Utils.dpToPixels(getContext(), CELL_WIDTH_DP);
        int heightFieldPx = Utils.dpToPixels(getContext(), CELL_HEIGHT_DP);
        LayoutParams layoutParams = new LayoutParams(widthFieldPx, heightFieldPx);
        TextView fieldView = (TextView) View.inflate(mContext, R.layout.table_view_cell, null);
        fieldView.setLayoutParams(layoutParams);
        return fieldView;
    }

    /**
     * Creates a horizontal separator view
     *
     * @return horizontal separator view
     */
    private View createHorizontalSeparatorView() {
        int separatorThicknessPx = Utils.dpToPixels(getContext(), 1);
        View separatorView = new View(getContext());
        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so these params are accepted by
        // the LinearLayout columns.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, separatorThicknessPx);
        separatorView.setLayoutParams(layoutParams);
        separatorView.setBackgroundColor(getContext().getResources().getColor(R.color.grey_lighter));
        return separatorView;
    }

    /**
     * Creates a vertical separator view
     *
     * @return vertical separator view
     */
    private View createVerticalSeparatorView() {
        int separatorThicknessPx = Utils.dpToPixels(getContext(), 1);
        View separatorView = new View(getContext());
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(separatorThicknessPx, TableRow.LayoutParams.MATCH_PARENT);
        separatorView.setLayoutParams(layoutParams);
        separatorView.setBackgroundColor(getContext().getResources().getColor(R.color.grey_lighter));
        return separatorView;
    }

    public static class Field {
        private final String title;
        private final Typeface typeFace;

        public Field(String title, Typeface typeFace) {
            this.title = title;
            this.typeFace = typeFace;
        }

        public String getTitle() {
            return title;
        }

        public Typeface getTypeFace() {
            return typeFace;
        }

    }

    /**
     * fields is kept by reference, so later edits to the array show only after setRows redraws.
     */
    public static class Row {
        private final Field descriptor;
        private final Field[] fields;

        public Row(Field descriptor, Field[] fields) {
            this.descriptor = descriptor;
            this.fields = fields;
        }

        public Field getDescriptor() {
            return descriptor;
        }

        public Field[] getFields() {
            return fields;
        }
    }

}
