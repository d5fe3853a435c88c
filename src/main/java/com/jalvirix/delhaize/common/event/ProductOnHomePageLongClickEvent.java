/*
 * Wraps a single int position, fixed at construction and read through getPos.
 */
package com.jalvirix.delhaize.common.event;

public class ProductOnHomePageLongClickEvent {

    int pos;

    public ProductOnHomePageLongClickEvent(int pos) {
        this.pos = pos;

    }

    public int getPos() {
        return pos;
    }
}
