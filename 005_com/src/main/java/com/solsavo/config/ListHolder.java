package com.solsavo.config;

import java.util.List;

/**
 * Gives read and write access to a list of items.
 */
public interface ListHolder<T> {

  List<T> getItems();

  /**
   * Replaces the whole list in one call instead of editing entries.
   */
  void setItems(List<T> items);

}
