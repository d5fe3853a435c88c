package com.jalvirix.delhaize.common.network.api.model.store;

/**
 * Paging data of a store list: the catalog's pagination, whose current page the store list moves
 * forward as it loads further pages.
 */
public class Pagination extends com.jalvirix.delhaize.common.network.api.model.catalog.Pagination {

    public Pagination() {
    }

    public Pagination(int pageSize, int currentPage, String sort, int totalPages, int totalResults,
                      int startItem, int endItem) {
        super(pageSize, currentPage, sort, totalPages, totalResults, startItem, endItem);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
