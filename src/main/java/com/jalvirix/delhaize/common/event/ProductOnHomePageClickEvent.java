/*
 * Holds one int position, set in the constructor and returned by getPos.
 */
package com.jalvirix.delhaize.common.event;

public class ProductOnHomePageClickEvent {

    int pos;

    public ProductOnHomePageClickEvent(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }
}
