/*
 * Holds a tree's root node, setting its depth level to zero when constructed.
 */
package eu.jalvirix.androidlab.ui.treenav.tree;

public class NAryTree<T> {
    private TreeNode<T> mRoot;

    public NAryTree(TreeNode<T> root) {
        this.mRoot = root;
        this.mRoot.setDepthLevel(0);
    }

    public TreeNode<T> getRoot() {
        return this.mRoot;
    }
}
