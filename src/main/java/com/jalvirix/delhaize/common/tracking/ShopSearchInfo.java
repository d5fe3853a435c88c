/*
 * Plain holder for a shop search: result count, query text and page, with public mutable fields.
 */
package com.jalvirix.delhaize.common.tracking;

public class ShopSearchInfo {
    public int count;
    public String query;
    public String page;

    public ShopSearchInfo(int count, String query, String page) {
        this.count=count;
        this.query=query;
        this.page=page;
    }
}
