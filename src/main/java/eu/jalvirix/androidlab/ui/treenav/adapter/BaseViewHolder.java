package eu.jalvirix.androidlab.ui.treenav.adapter;

import android.view.View;

/**
 * Holds the views of one cell. It sets itself as the tag of the cell view, so adapters recycling
 * a view get its holder back from getTag().
 */
public abstract class BaseViewHolder<T> {

    private int mType;

    public BaseViewHolder(View convertView) {
        convertView.setTag(this);
    }

    /**
     * The cell type this holder was built for.
     */
    public int getType() {
        return mType;
    }

    protected void setType(int type) {
        this.mType = type;
    }

    /**
     * Binds the node to the views; treeMaxDepth is the depth of the deepest level shown.
     */
    public abstract void displayNodeData(CommandTreeNode<T> node, int treeMaxDepth);
}
