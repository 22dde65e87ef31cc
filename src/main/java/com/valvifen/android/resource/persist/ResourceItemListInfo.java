/*
 * Wraps one ArrayList of ResourceItemInfo; getter and setter pass the same list reference without
 * copying.
 */
package com.valvifen.android.resource.persist;

import java.util.ArrayList;

public class ResourceItemListInfo {
    private ArrayList<ResourceItemInfo> items;

    public ArrayList<ResourceItemInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ResourceItemInfo> items) {
        this.items = items;
    }

}
