package com.valvifen.android.resource.utility.deletelistviewitemutil;

/**
 * Decides for each item, by id and position, whether it may be dismissed.
 */
public interface DismissableManager {

  /**
   * @return Whether the item at this position should be dismissed.
   */
  boolean isDismissable(long id, int position);

}
