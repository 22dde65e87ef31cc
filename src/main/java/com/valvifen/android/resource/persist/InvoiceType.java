package com.valvifen.android.resource.persist;

/**
 * A kind of invoice; ischecked is the choice on screen.
 */
public class InvoiceType {

	/**
	 * id and name have no setters, so only reflection fills them.
	 */
	private long id;

	private String name;

	/**
	 * Screen state only, changed through setIschecked.
	 */
	private boolean ischecked;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

}
