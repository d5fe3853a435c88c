/*
 * Binds a listing's paging numbers and sort from JSON, or takes them from the seven-argument
 * constructor, and compares two paginations field by field. Nothing checks the numbers against
 * each other, so a currentPage beyond totalPages is kept as given.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Paging data of a listing. currentPage counts from 0.
 */
public class Pagination {

    /**
     * The int fields default to 0, so a field missing from the JSON reads back as 0 and does not
     * make binding fail.
     */
    @JsonProperty("pageSize")
    private int pageSize;

    /**
     * Protected rather than private, so subclasses and classes in this package can change the page
     * directly.
     */
    @JsonProperty("currentPage")
    protected int currentPage;

    @JsonProperty("sort")
    private String sort;

    @JsonProperty("totalPages")
    private int totalPages;

    @JsonProperty("totalResults")
    private int totalResults;

    @JsonProperty("startItem")
    private int startItem;

    @JsonProperty("endItem")
    private int endItem;

    public Pagination() {
    }

    /**
     * Each argument maps onto the field of the same name, in declaration order; sort is the only
     * text among them.
     */
    public Pagination(int pageSize, int currentPage, String sort, int totalPages, int totalResults,
                int startItem, int endItem) {
        this.pageSize = pageSize;
        this.currentPage = currentPage;
        this.sort = sort;
        this.totalPages = totalPages;
        this.totalResults = totalResults;
        this.startItem = startItem;
        this.endItem = endItem;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getStartItem() {
        return startItem;
    }

    public int getEndItem() {
        return endItem;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pageSize, currentPage, sort, totalPages, totalResults, startItem,
                endItem);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Pagination other = (Pagination) obj;
        // All seven fields take part, sort included, so the same page under a different sort
        // counts as a different pagination.
        return pageSize == other.pageSize
                && currentPage == other.currentPage
                && Objects.equals(sort, other.sort)
                && totalPages == other.totalPages
                && totalResults == other.totalResults
                && startItem == other.startItem
                && endItem == other.endItem;
    }
}
