/*
 * Stand-in for citypickerview 2.x's com.lljjcoder.city_20170724.bean.ProvinceBean (not served by any
 * registry): one province picked in the CityPickerView.
 */
package com.lljjcoder.city_20170724.bean;

public class ProvinceBean {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
