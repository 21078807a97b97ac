/*
 * Event carrying one search request: its text, direction, and case and regex options; toPattern
 * compiles them through SearchRunner.compilePattern, passing false as its fourth argument.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchRunner;

import java.util.EventObject;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;

@ToString
public class TransactionSearchEvent extends EventObject {
	@Getter
	private final String searchText;
	@Getter
	private final int direction;
	@Getter
	private final boolean matchCase;
	@Getter
	private final boolean useRegex;

	public TransactionSearchEvent(Object source, String searchText, int direction, boolean matchCase, boolean useRegex) {
		super(source);

		this.searchText = searchText;
		this.direction = direction;
		this.matchCase = matchCase;
		this.useRegex = useRegex;
	}

	/**
	 * Builds the Pattern from the event's own fields, so listeners need not repeat the case and
	 * regex handling.
	 */
	public Pattern toPattern() {
		return SearchRunner.compilePattern(getSearchText(), isUseRegex(), isMatchCase(), false);
	}
}
