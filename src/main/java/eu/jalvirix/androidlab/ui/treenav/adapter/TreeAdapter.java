package eu.jalvirix.androidlab.ui.treenav.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a flat view of a tree: the path of opened nodes (each one level deeper than the
 * previous) followed by the children of the last opened node, which form the deepest level shown.
 * Selecting a node with children opens it in place, in the list given to the constructor; every
 * selected node then runs its command, if it has one.
 */
public class TreeAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context mContext;
    private final CellListFactory<T> mCellListFactory;
    private final List<CommandTreeNode<T>> mDataSourceList;
    private int mCurrentMaxDepth;
    private int mPreviousMaxDepth;

    public TreeAdapter(Context context, CellListFactory<T> cellListFactory, List<CommandTreeNode<T>> dataSourceList) {
        this.mContext = context;
        this.mCellListFactory = cellListFactory;
        this.mDataSourceList = dataSourceList;
        this.mCurrentMaxDepth = computeMaxDepth();
        this.mPreviousMaxDepth = mCurrentMaxDepth;
    }

    public List<CommandTreeNode<T>> getDataSourceList() {
        return mDataSourceList;
    }

    /**
     * Depth of the deepest level in the data set, as of the last notifyDataSetChanged.
     */
    public int getCurrentMaxDepth() {
        return mCurrentMaxDepth;
    }

    /**
     * Value getCurrentMaxDepth had before the last notifyDataSetChanged.
     */
    public int getPreviousMaxDepth() {
        return mPreviousMaxDepth;
    }

    @Override
    public int getCount() {
        return mDataSourceList.size();
    }

    @Override
    public CommandTreeNode<T> getItem(int position) {
        return mDataSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mCellListFactory.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommandTreeNode<T> node = getItem(position);
        View cellView = convertView;
        BaseViewHolder<T> viewHolder = null;
        if (cellView != null && cellView.getTag() instanceof BaseViewHolder) {
            viewHolder = (BaseViewHolder<T>) cellView.getTag();
        } else {
            cellView = mCellListFactory.inflateCellView(mContext, node.getType());
            viewHolder = mCellListFactory.createViewHolder(node.getType(), cellView);
        }
        viewHolder.displayNodeData(node, mCurrentMaxDepth);
        return cellView;
    }

    @Override
    public void notifyDataSetChanged() {
        mPreviousMaxDepth = mCurrentMaxDepth;
        mCurrentMaxDepth = computeMaxDepth();
        super.notifyDataSetChanged();
    }

    /**
     * position is a position in the data set, opened path included. A node with children is
     * opened first, so its command runs with the new level already in the data set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommandTreeNode<T> node = getItem(position);
        if (node.getNumberOfChildren() > 0) {
            openNode(node, position);
        }
        if (node.getCommand() != null) {
            node.getCommand().executeCommand();
        }
    }

    /**
     * Opens the parent of the deepest opened node, showing that node among its siblings again.
     *
     * @return false when the data set already shows the top of its tree
     */
    public boolean goBackOnNavigationHistory() {
        int lastParentIndex = -1;
        synchronized (mDataSourceList) {
            int maxDepth = computeMaxDepth();
            for (int i = mDataSourceList.size() - 1; i >= 0; i--) {
                if (mDataSourceList.get(i).getDepthLevel() != maxDepth) {
                    lastParentIndex = i;
                    break;
                }
            }
        }
        if (lastParentIndex < 0) {
            return false;
        }
        TreeNode<T> target = mDataSourceList.get(lastParentIndex).getParent();
        for (int i = 0; i < lastParentIndex; i++) {
            if (mDataSourceList.get(i) == target) {
                openNode(mDataSourceList.get(i), i);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the data set with the opened path above the node, the node and its children.
     */
    private void openNode(CommandTreeNode<T> node, int position) {
        synchronized (mDataSourceList) {
            List<CommandTreeNode<T>> dataSet = new ArrayList<CommandTreeNode<T>>();
            for (int i = 0; i < position; i++) {
                CommandTreeNode<T> item = mDataSourceList.get(i);
                if (item.getDepthLevel() < node.getDepthLevel()) {
                    dataSet.add(item);
                }
            }
            dataSet.add(node);
            for (TreeNode<T> child : node.getChildren()) {
                dataSet.add((CommandTreeNode<T>) child);
            }
            mDataSourceList.clear();
            mDataSourceList.addAll(dataSet);
        }
        notifyDataSetChanged();
    }

    private int computeMaxDepth() {
        int maxDepth = 0;
        synchronized (mDataSourceList) {
            for (CommandTreeNode<T> item : mDataSourceList) {
                maxDepth = Math.max(maxDepth, item.getDepthLevel());
            }
        }
        return maxDepth;
    }
}
