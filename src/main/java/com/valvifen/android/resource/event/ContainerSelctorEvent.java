/*
 * Carries two int values, category and itemcategory, which the constructor sets together and the
 * setters change one at a time. No range is checked, so any int, including negatives, is kept as
 * given.
 */
package com.valvifen.android.resource.event;

public class ContainerSelctorEvent {
    private int category;
    private int itemcategory;

    public ContainerSelctorEvent(int category , int itemcategory){
        this.category = category;
        this.itemcategory = itemcategory;
    }
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getItemcategory() {
        return itemcategory;
    }

    public void setItemcategory(int itemcategory) {
        this.itemcategory = itemcategory;
    }
}
