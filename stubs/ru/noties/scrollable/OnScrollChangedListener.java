/*
 * Stand-in for ru.noties.scrollable.OnScrollChangedListener (Scrollable, not served by any
 * registry): the ScrollableLayout's scroll position changed.
 */
package ru.noties.scrollable;

public interface OnScrollChangedListener {

	void onScrollChanged(int y, int oldY, int maxY);
}
