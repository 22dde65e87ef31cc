package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

import com.valvifen.android.resource.persist.ConfigPage;

/**
 * A start page shown between begintime and endtime: the fields of a config page, kept in its own
 * table.
 */
@Table(name = "tbl_startpage")
public class StartPage extends ConfigPage {

	public StartPage() {
	}

	/**
	 * The fields go into ConfigPage through its setters. Only the table differs.
	 */
	public StartPage(String photofile, long begintime, long endtime, String title) {
		setPhotofile(photofile);
		setBegintime(begintime);
		setEndtime(endtime);
		setTitle(title);
	}

}
