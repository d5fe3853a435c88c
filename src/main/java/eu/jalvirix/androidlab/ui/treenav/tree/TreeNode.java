package eu.jalvirix.androidlab.ui.treenav.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of an n-ary tree. Each node knows its parent, its ordered children and its depth level:
 * a child is always one level deeper than its parent, so attaching a subtree re-levels all of it.
 */
public class TreeNode<T> {

    private final T mData;
    private TreeNode<T> mParent;
    private final List<TreeNode<T>> mChildren = new ArrayList<TreeNode<T>>();
    private int mDepthLevel = 0;

    public TreeNode(T data) {
        this.mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Null for the root of a tree and for nodes not attached to any parent.
     */
    public TreeNode<T> getParent() {
        return mParent;
    }

    /**
     * The live list of children, in insertion order.
     */
    public List<TreeNode<T>> getChildren() {
        return mChildren;
    }

    public int getNumberOfChildren() {
        return mChildren.size();
    }

    public TreeNode<T> getChildAt(int index) {
        return mChildren.get(index);
    }

    /**
     * Compares by identity; -1 when the node is not a child of this one.
     */
    public int getChildIndex(TreeNode<T> child) {
        for (int i = 0; i < mChildren.size(); i++) {
            if (mChildren.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public void addChild(TreeNode<T> child) {
        attach(child);
        mChildren.add(child);
    }

    public void addChildAt(int index, TreeNode<T> child) {
        attach(child);
        mChildren.add(index, child);
    }

    public void addAllChildren(List<? extends TreeNode<T>> children) {
        for (TreeNode<T> child : children) {
            addChild(child);
        }
    }

    public void removeChildAt(int index) {
        mChildren.remove(index).mParent = null;
    }

    public void removeChildren() {
        removeChildrenFrom(0);
    }

    /**
     * Removes the child at index and every child after it.
     */
    public void removeChildrenFrom(int index) {
        while (mChildren.size() > index) {
            removeChildAt(mChildren.size() - 1);
        }
    }

    public int getDepthLevel() {
        return mDepthLevel;
    }

    /**
     * Sets this node's level and re-levels its whole subtree below it.
     */
    public void setDepthLevel(int depthLevel) {
        this.mDepthLevel = depthLevel;
        for (TreeNode<T> child : mChildren) {
            child.setDepthLevel(depthLevel + 1);
        }
    }

    private void attach(TreeNode<T> child) {
        child.mParent = this;
        child.setDepthLevel(mDepthLevel + 1);
    }
}
