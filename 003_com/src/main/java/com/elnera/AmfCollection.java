package com.elnera;

/**
 * Collections are referable, so they can be the targets of references.
 */
public interface AmfCollection extends AMFReferable {
  /**
   * @return number of elements in the collection
   */
  int size();
}
