/*
 * Contract for reading and replacing a whole list of items.
 */
package com.solsavo.config;

import java.util.List;

public interface ConfigList<T> {
	List<T> getItems();

	void setItems(List<T> items);
}
