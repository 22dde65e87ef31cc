/*
 * Contract for an empty-state view: show, hide, and set a message with optional icon URL, button
 * text and default image.
 */
package com.valvifen.android.resource.ui.view;

public interface IEmptyview {

	public void show();

	public void hide();

	public void setMessage(String message);

	public void setMessage(String icon_url, String message, String buttontxt);

	void setMessage(String icon_url, String message, String buttontxt, int default_image);
}
