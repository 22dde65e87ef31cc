/*
 * Shows each message as a new alert dialog built from one shared builder that keeps the title
 * given at construction.
 */
package com.valvifen.android.resource.ui.view;

import android.app.AlertDialog.Builder;
import android.content.Context;

public class CMessageAlert implements IMessageView {
	
	private Context _context;
	/**
	 * Shared by all calls, so an icon set by an image form is still on the builder for later
	 * text-only calls.
	 */
	private Builder _builder;
	
	public CMessageAlert(Context context, String title) {
		_context = context;
		_builder = new Builder(context);
		_builder.setTitle(title);
	}

	@Override
	public void message(String message) {
		_builder.setMessage(message);
		_builder.create().show();
	}
	
	@Override
	public void message(String message, int imageid) {
		_builder.setMessage(message);
		_builder.setIcon(imageid);
		_builder.create().show();
	}

	@Override
	public void message(int textid, int imageid) {
		// The text id is resolved to a string here before it is set on the builder.
		String message = _context.getString(textid);
		_builder.setMessage(message);
		_builder.setIcon(imageid);
		_builder.create().show();
	}

	@Override
	public void hide() {
		// Nothing to do ...
	}

	@Override
	public void show() {
		// Nothing to do ...
	}
}
