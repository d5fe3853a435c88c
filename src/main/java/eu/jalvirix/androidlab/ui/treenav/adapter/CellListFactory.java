/*
 * Abstract factory that inflates list cell views by type and wraps them in view holders, with one
 * type by default.
 */
package eu.jalvirix.androidlab.ui.treenav.adapter;

import android.content.Context;
import android.view.View;

public abstract class CellListFactory<T> {
    public abstract BaseViewHolder<T> createViewHolder(int i, View view);

    public abstract View inflateCellView(Context context, int i);

    public int getViewTypeCount() {
        return 1;
    }
}
