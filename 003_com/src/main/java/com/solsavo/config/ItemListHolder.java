/*
 * Lets code read or replace an object's list of items generically.
 */
package com.solsavo.config;

import java.util.List;

public interface ItemListHolder<T> {
    List<T> getItems();

    void setItems(List<T> items);
}
