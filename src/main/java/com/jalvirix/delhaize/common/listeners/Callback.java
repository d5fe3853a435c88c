package com.jalvirix.delhaize.common.listeners;

/**
 * This interface allows us to have callbacks done from java classes (no fragment or activity) to
 * the object who starts it in order to inform the operation has been finished
 */
public interface Callback {
    /**
     * Called when an operation is finished
     */
    abstract void call();
}
