/*
 * Immutable set of search settings. Lombok generates the getters and a field-by-field equals and
 * hashCode, so two options with the same values compare equal. where is a bit mask of the
 * transaction parts to search, and the code here reads path only under PATH scope.
 */
package com.solsavo.gui.find;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class FindOptions {

    private final boolean caseSensitive, wholeWord, regex;
    private final int where;
    private final String text;
    private final Scope scope;
    private final String path;

    public FindOptions(boolean caseSensitive, boolean wholeWord, boolean regex, int where, String text, Scope scope,
            String path) {
        this.caseSensitive = caseSensitive;
        this.wholeWord = wholeWord;
        this.regex = regex;
        this.where = where;
        this.text = text;
        this.scope = scope;
        this.path = path;
    }

    public enum Scope {
        PATH,
        SESSION,
        SELECTION;
    }

}
