/*
 * Immutable value holding one search request: the matching flags, which message parts to search
 * (partMask), the text, the scope and a path filter. Lombok generates getters, plus equals and
 * hashCode over all seven fields.
 */
package com.solsavo.gui.find;

@lombok.Getter
@lombok.EqualsAndHashCode
public class FindOptions
{
    public enum Scope
    {
        SESSION,
        SELECTION,
        PATH
    }

    private final boolean caseSensitive;
    private final boolean wholeWord;
    private final boolean regex;
    private final int partMask;
    private final String searchText;
    private final Scope scope;
    private final String pathFilter;

    public FindOptions(boolean caseSensitive, boolean wholeWord, boolean regex, int partMask, String searchText, Scope scope,
        String pathFilter)
    {
        this.caseSensitive = caseSensitive;
        this.wholeWord = wholeWord;
        this.regex = regex;
        this.partMask = partMask;
        this.searchText = searchText;
        this.scope = scope;
        this.pathFilter = pathFilter;
    }
}
