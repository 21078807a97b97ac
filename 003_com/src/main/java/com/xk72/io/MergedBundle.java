/*
 * Answers each key from the overrides bundle when that bundle holds it, else from the base, and
 * returns null for a key in neither, which ResourceBundle.getObject then looks up in any parent
 * before throwing MissingResourceException.
 */
package com.xk72.io;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle that looks a key up in an overriding bundle first and then in its base.
 */
public class MergedBundle extends ResourceBundle {
	private final ResourceBundle base;
	private final ResourceBundle overrides;

	public MergedBundle(ResourceBundle base) {
		this(base, null);
	}

	public MergedBundle(ResourceBundle base, ResourceBundle overrides) {
		this.base = base;
		this.overrides = overrides;
	}

	@Override
	protected Object handleGetObject(String key) {
		if (overrides != null && overrides.containsKey(key)) {
			return overrides.getObject(key);
		}
		return base.containsKey(key) ? base.getObject(key) : null;
	}

	@Override
	public Enumeration<String> getKeys() {
		// Each key is listed once, base keys first in the order of the base key set, then keys
		// found only in the overrides.
		final Set<String> keys = new LinkedHashSet<>(base.keySet());
		if (overrides != null) {
			keys.addAll(overrides.keySet());
		}
		return Collections.enumeration(keys);
	}
}
