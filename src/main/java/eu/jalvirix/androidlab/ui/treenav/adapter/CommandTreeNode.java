package eu.jalvirix.androidlab.ui.treenav.adapter;

import eu.jalvirix.androidlab.ui.treenav.tree.TreeNode;

/**
 * Tree node shown as a cell: it carries the cell type used to build its view and an optional
 * command run when the cell is selected.
 */
public class CommandTreeNode<T> extends TreeNode<T> {

    /**
     * Action run when the node's cell is selected.
     */
    public interface Command {
        void executeCommand();
    }

    private int mType;
    private Command mCommand;

    public CommandTreeNode(T data) {
        super(data);
    }

    public int getType() {
        return mType;
    }

    public CommandTreeNode<T> setType(int type) {
        this.mType = type;
        return this;
    }

    /**
     * Null when the node has no action of its own.
     */
    public Command getCommand() {
        return mCommand;
    }

    public CommandTreeNode<T> setCommand(Command command) {
        this.mCommand = command;
        return this;
    }
}
