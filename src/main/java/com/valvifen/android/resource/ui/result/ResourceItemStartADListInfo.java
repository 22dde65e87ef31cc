/*
 * Bean holding an integer dataversion and a ResourceItemInfo list, used as the payload type of
 * ResItemStartADListResult.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.ResourceItemInfo;

import java.util.ArrayList;

public class ResourceItemStartADListInfo {

    /**
     * Is 0 if never set.
     */
    private int dataversion;
    /**
     * Null until setItems is called, and the getter returns the stored list itself.
     */
    private ArrayList<ResourceItemInfo> items;

    public int getDataversion() {
        return dataversion;
    }

    public void setDataversion(int dataversion) {
        this.dataversion = dataversion;
    }

    public ArrayList<ResourceItemInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ResourceItemInfo> items) {
        this.items = items;
    }
}
