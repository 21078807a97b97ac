/*
 * Immutable holder for the choices behind one find request. Lombok generates the getters and a
 * value-based equals and hashCode, so two option sets with equal fields compare equal.
 */
package com.solsavo.gui.find;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Lombok class to represent properties a user selects when executing a find
 */
@Getter
@EqualsAndHashCode
public class FindOptions {

	public static enum Scope {
		SESSION, SELECTION, PATH
	}

	private final boolean matchCase;
	private final boolean wholeWord;
	private final boolean useRegex;
	/**
	 * Bit flags for the sections to search: 1 request header, 2 request body, 4 response header, 8
	 * response body, 16 URL. 31 selects all five.
	 */
	private final int whereMask;
	private final String searchText;
	private final Scope scope;
	private final String pathFilter;

	public FindOptions(boolean matchCase, boolean wholeWord, boolean useRegex, int whereMask, String searchText,
			Scope scope, String pathFilter) {
		this.matchCase = matchCase;
		this.wholeWord = wholeWord;
		this.useRegex = useRegex;
		this.whereMask = whereMask;
		this.searchText = searchText;
		this.scope = scope;
		this.pathFilter = pathFilter;
	}

}
