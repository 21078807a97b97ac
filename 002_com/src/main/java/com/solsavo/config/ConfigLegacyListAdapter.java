package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for adapters backed by a list of legacy configuration entries.
 */
@Data
public abstract class ConfigLegacyListAdapter<T> implements LegacyListSource<T> {

	/**
	 * Starts empty rather than null, so subclasses can add to it before any list is set.
	 */
	private List<T> list = new ArrayList<>();

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(ConfigLegacyListAdapter.class);

}
