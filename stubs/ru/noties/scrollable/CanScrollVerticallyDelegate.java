/*
 * Stand-in for ru.noties.scrollable.CanScrollVerticallyDelegate (Scrollable, not served by any
 * registry): tells the ScrollableLayout whether its inner content can still scroll.
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {

	boolean canScrollVertically(int direction);
}
