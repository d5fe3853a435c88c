/*
 * Builds the request body for saving a list: a name plus entries made of a product code and a
 * quantity, either given directly or taken from a UserList.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for my list DTO object
 *
 */

public class UpdateMyList {

    @JsonProperty("name")
    private String name;

    @JsonProperty("entries")
    private UpdateListEntry[] entries;

    /**
     * Simple constructor
     *
     * @param name    name of the my list
     * @param entries array of the list items for the my list
     */
    public UpdateMyList(String name, UpdateListEntry[] entries) {
        super();
        this.name = name;
        this.entries = entries;
    }

    /**
     * Copies only the product code and quantity from each entry. Null entries are skipped, so a
     * list of three entries with one null yields an array of two. The list's entries array must
     * not be null, and each remaining entry must have a product.
     */
    public UpdateMyList(UserList userList) {
        super();
        this.name = userList.getName();
        List<UpdateListEntry> listItems = new ArrayList<UpdateListEntry>();
        for (ListEntry entry : userList.getEntries()) {
            if (entry != null) {
                UpdateListEntry item = new UpdateListEntry(entry.getProduct().getCode(), entry.getQuantity());
                listItems.add(item);
            }
        }
        // toArray fills this presized array and returns it, so the resulting length equals the
        // number of kept items.
        UpdateListEntry tempEntries[] = new UpdateListEntry[listItems.size()];
        this.entries = listItems.toArray(tempEntries);
    }


    public String getName() {
        return name;
    }


    public UpdateListEntry[] getEntries() {
        return entries;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListEntries(UpdateListEntry[] entries) {
        this.entries = entries;
    }


}
