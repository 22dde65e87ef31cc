/*
 * Holds one subscription entry: an author's id, name, description and icon, together with the
 * subscription id and whether it is subscribed. The only constructor takes all six values. Java
 * therefore supplies no no-argument constructor, and a Fans object cannot be created empty.
 */
package com.valvifen.android.resource.persist;

public class Fans {

	private long subid;

	private long authoruserid;

	private String authorname;

	private String description;

	private String iconfile;

	private boolean isSubcribed;

	public Fans(long subid, long authoruserid, String authorname, String description,
			String iconfile, boolean isSubcribed) {
		this.subid = subid;
		this.authoruserid = authoruserid;
		this.authorname = authorname;
		this.description = description;
		this.iconfile = iconfile;
		this.isSubcribed = isSubcribed;
	}

	public long getSubid() {
		return subid;
	}

	public void setSubid(long subid) {
		this.subid = subid;
	}

	public long getAuthoruserid() {
		return authoruserid;
	}

	public void setAuthoruserid(long authoruserid) {
		this.authoruserid = authoruserid;
	}

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconfile() {
		return iconfile;
	}

	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}

	/**
	 * The getter and setter drop the is prefix from the field name, giving isSubcribed and
	 * setSubcribed.
	 */
	public boolean isSubcribed() {
		return isSubcribed;
	}

	public void setSubcribed(boolean isSubcribed) {
		this.isSubcribed = isSubcribed;
	}
}
