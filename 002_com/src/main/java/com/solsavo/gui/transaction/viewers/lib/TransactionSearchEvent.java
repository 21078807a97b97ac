/*
 * Immutable description of one search request: the text, the direction, and the case and regex
 * flags.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.FindJob;

import java.util.EventObject;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;

@ToString
public class TransactionSearchEvent extends EventObject {
	
	@Getter private final String searchText;
	/**
	 * The panel sends 1 for find next and -1 for find previous.
	 */
	@Getter private final int direction;
	@Getter private final boolean matchCase;
	@Getter private final boolean useRegex;
	
	public TransactionSearchEvent(Object source, String searchText, int direction, boolean matchCase, boolean useRegex) {
		super(source);
		this.searchText = searchText;
		this.direction = direction;
		this.matchCase = matchCase;
		this.useRegex = useRegex;
	}
	
	/**
	 * Delegates to FindJob.buildPattern with this event's text, regex and case flags, and false as
	 * the last argument.
	 */
	public Pattern toPattern() {
		return FindJob.buildPattern(this.getSearchText(), this.isUseRegex(), this.isMatchCase(), false);
	}

}
