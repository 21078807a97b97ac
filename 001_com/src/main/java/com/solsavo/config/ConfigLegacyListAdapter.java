/*
 * Base for list holders that keep their items in a plain list behind getItems and setItems.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@EqualsAndHashCode
@ToString
@Slf4j
public abstract class ConfigLegacyListAdapter<T> implements ItemListHolder<T> {

	private List<T> list = new ArrayList<>();

	@Override
	public List<T> getItems() {
		return list;
	}

	@Override
	public void setItems(List<T> items) {
		// Stores the given list as is, so the caller and this holder share one list.
		this.list = items;
	}
}
