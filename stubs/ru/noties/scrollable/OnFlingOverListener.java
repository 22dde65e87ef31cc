/*
 * Stand-in for ru.noties.scrollable.OnFlingOverListener (Scrollable, not served by any registry):
 * gets the part of a fling that the ScrollableLayout could not use (distance and duration).
 */
package ru.noties.scrollable;

public interface OnFlingOverListener {

	void onFlingOver(int y, long duration);
}
