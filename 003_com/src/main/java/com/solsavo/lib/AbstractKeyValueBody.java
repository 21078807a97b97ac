package com.solsavo.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A request body built from name/value entries, such as an HTML form.
 */
public abstract class AbstractKeyValueBody implements BodyContent {
	protected final List<NameValuePair> entries = new ArrayList<>();
	protected String charset = "UTF-8";

	/**
	 * Makes the entry that {@link #addParam(String, Object)} adds.
	 */
	public abstract NameValuePair createEntry(String name, Object value);

	public final void addParam(final String name, final Object value) {
		entries.add(createEntry(name, value));
	}

	public final void addEntry(final NameValuePair entry) {
		entries.add(entry);
	}

	public final void addEntries(final List<? extends NameValuePair> list) {
		entries.addAll(list);
	}

	public final List<NameValuePair> getEntries() {
		return entries;
	}

	public final void setCharset(final String charset) {
		this.charset = charset;
	}
}
