package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * Receives the dismissed items in ascending position order, once all animations and swipes have
 * finished. Never called with an empty array.
 */
public interface OnDismissCallback<ItemType> {
	/**
	 * Called when the user has indicated they she would like to dismiss one or more list item
	 * positions.
	 *
	 * @param listViewWrapper       The originating list view.
	 * @param dismissPositions An array of position to dismiss.
	 */
	void onDismiss(@NonNull ViewGroup listViewWrapper, @NonNull FlingDismissListener.DeleteItemWrapper<ItemType>[] dismissPositions);
}
