/*
 * Request event carrying a list of PSKBResourceType.CatItem entries; the list reference is kept as
 * given, so later changes the caller makes to that list show through getCats.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.response.PSKBResourceType;

import java.util.List;

public class EventResourceTypeReq {
	
	public EventResourceTypeReq(List<PSKBResourceType.CatItem> cats) {
		super();
		this.cats = cats;
	}

	private List<PSKBResourceType.CatItem> cats;

	public List<PSKBResourceType.CatItem> getCats() {
		return cats;
	}

	public void setCats(List<PSKBResourceType.CatItem> cats) {
		this.cats = cats;
	}

	
}
