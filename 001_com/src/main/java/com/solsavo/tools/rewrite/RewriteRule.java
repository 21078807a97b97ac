/*
 * Models one rewrite rule as a Lombok bean. An int type code chooses which part of the traffic it
 * targets, the match and new header/value fields say what to find and what to put there, and flags
 * choose regex use, direction and replace mode. Parallel static arrays map type codes to display
 * labels in both directions. initDefaults and resolveCaseSensitive fill values left unset,
 * describeTransform and toString render text summaries, and copy gives a field-by-field clone.
 */
package com.solsavo.tools.rewrite;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class RewriteRule implements Cloneable {
    public static final int ADD_HEADER = 1;

    public static final int REMOVE_HEADER = 2;

    public static final int REPLACE_HEADER = 3;

    public static final int HOST = 4;

    public static final int PATH = 5;

    public static final int URL = 6;

    public static final int BODY = 7;

    public static final int RESP_STATUS = 11;

    public static final int ADD_QUERY_PARAM = 8;

    public static final int REPLACE_QUERY_PARAM = 9;

    public static final int REMOVE_QUERY_PARAM = 10;

    /**
     * Values for replaceType; 0 is left for unset, which initDefaults replaces.
     */
    public static final int REPLACE_TYPE_REPLACE = 1;

    public static final int REPLACE_TYPE_APPEND = 2;

    /**
     * Parallel to typeLabels: index i of each names the same type, so both arrays must keep the
     * same length and order. For example, code 3 (REPLACE_HEADER) sits at index 1, labelled Modify
     * Header.
     */
    private static final int[] ruleTypeCodes = {
            ADD_HEADER, REPLACE_HEADER, REMOVE_HEADER,
            HOST, PATH, URL, ADD_QUERY_PARAM,
            REPLACE_QUERY_PARAM, REMOVE_QUERY_PARAM, RESP_STATUS, BODY
    };

    private static final String[] typeLabels = {
            "Add Header", "Modify Header", "Remove Header",
            "Host", "Path", "URL", "Add Query Param",
            "Modify Query Param", "Remove Query Param", "Response Status", "Body"
    };

    // Declaration order determines the order used by the generated equals and hashCode.
    private boolean active;

    private int ruleType;

    /**
     * Null until chosen; resolveCaseSensitive fills it from the rule type.
     */
    @Getter(AccessLevel.PACKAGE)
    private Boolean caseSensitive;

    private String matchHeader;

    private String matchValue;

    private boolean matchHeaderRegex;

    private boolean matchValueRegex;

    /**
     * Only read by isRequestRule and isResponseRule for types whose direction ruleType does not
     * fix, such as headers and body.
     */
    private boolean requestRule;

    private boolean responseRule;

    private String newHeader;

    private String newValue;

    private boolean newHeaderRegex;

    private boolean newValueRegex;

    private boolean matchWholeValue;

    /**
     * 0 means not yet set; initDefaults picks REPLACE_TYPE_REPLACE or REPLACE_TYPE_APPEND.
     */
    private int replaceType;

    public final void initDefaults() {
        // Runs only while replaceType is still 0, so rules with a set value keep it and repeated
        // calls change nothing. For example, an ADD_HEADER rule with matchValueRegex gets replace
        // and matchWholeValue true, while a BODY rule gets append and keeps matchWholeValue.
        if (replaceType == 0) {
            if (ruleType == BODY) {
                replaceType = REPLACE_TYPE_APPEND;
            } else {
                replaceType = REPLACE_TYPE_REPLACE;
            }

            if (matchValueRegex && ruleType != BODY) {
                matchWholeValue = true;
            }
        }
    }

    public final String getActionLabel() {
        // Header, query and status types get short verb labels. Other codes fall back to their
        // type label, and a code with no label gives Unknown.
        switch (ruleType) {
            case (ADD_HEADER):
                return "Append";
            case (REPLACE_HEADER):
                return "Modify";
            case (REMOVE_HEADER):
                return "Remove";
            case (ADD_QUERY_PARAM):
                return "Append Query";
            case (REPLACE_QUERY_PARAM):
                return "Modify Query";
            case (REMOVE_QUERY_PARAM):
                return "Remove Query";
            case (RESP_STATUS):
                return "Status";
            default:
                var label = labelForCode(ruleType);
                return (label != null) ? label : "Unknown";
        }
    }

    public final String describeTransform() {
        final var buf = new StringBuffer();
        switch (ruleType) {
            // Host, path and URL rules ignore header fields: matchValue a and newValue b give "a
            // -> b". An empty match value drops the arrow, leaving just the new value.
            case (PATH):
            case (URL):
            case (HOST): {
                var form = false;
                if (matchValue != null && matchValue.length() > 0) {
                    buf.append(matchValue);
                    form = true;
                }

                if (form) {
                    buf.append(" -> ");
                }

                if (newValue != null && newValue.length() > 0) {
                    buf.append(newValue);
                }
                break;
            }
            // Body rules render the same way as host, path and URL.
            case (BODY): {
                var nonEmpty = false;
                if (matchValue != null && matchValue.length() > 0) {
                    buf.append(matchValue);
                    nonEmpty = true;
                }

                if (nonEmpty) {
                    buf.append(" -> ");
                }

                if (newValue != null && newValue.length() > 0) {
                    buf.append(newValue);
                }
                break;
            }
            // Header and query types render header:value pairs ((char) 58 is the ASCII colon).
            // With matchHeader X, matchValue 1 and newValue 2, the result is "X:1 -> 2".
            default: {
                var any = false;
                if (matchHeader != null && matchHeader.length() > 0) {
                    buf.append(matchHeader);
                    buf.append((char) 58);
                    any = true;
                }

                if (matchValue != null && matchValue.length() > 0) {
                    buf.append(matchValue);
                    any = true;
                }

                // Remove Header rules have no new side, so only the match part is shown, with no
                // arrow.
                if (ruleType != REMOVE_HEADER) {
                    if (any) {
                        buf.append(" -> ");
                    }

                    if (newHeader != null && newHeader.length() > 0) {
                        buf.append(newHeader);
                        buf.append((char) 58);
                    }

                    if (newValue != null && newValue.length() > 0) {
                        buf.append(newValue);
                    }
                }
                break;
            }
        }

        return buf.toString();
    }

    @Override
    public String toString() {
        final var buf = new StringBuffer();
        // labelForCode returns null for unknown codes, and StringBuffer appends that as the text
        // null.
        buf.append(labelForCode(ruleType));
        buf.append(": ");
        var any = false;
        if (matchHeader != null && matchHeader.length() > 0) {
            buf.append(matchHeader);
            buf.append((char) 58);
            any = true;
        }

        if (matchValue != null && matchValue.length() > 0) {
            buf.append(matchValue);
            any = true;
        }

        if (ruleType != REMOVE_HEADER) {
            if (any) {
                buf.append(" -> ");
            }

            if (newHeader != null && newHeader.length() > 0) {
                buf.append(newHeader);
                buf.append((char) 58);
            }

            if (newValue != null && newValue.length() > 0) {
                buf.append(newValue);
            }
        }

        if (buf.length() == 0) {
            buf.append("<Empty Rule>");
        }

        return buf.toString();
    }

    public static String[] getTypeLabels() {
        // Returns the shared array itself, so writing into it also changes what findTypeCode and
        // labelForCode see.
        return typeLabels;
    }

    public static int findTypeCode(String label) {
        // Scans the labels in order and returns the code at the first matching index, or -1 when
        // none matches.
        for (int i = 0; i < typeLabels.length; ++i) {
            if (label == typeLabels[i]) {
                return ruleTypeCodes[i];
            }
        }

        return -1;
    }

    public static String labelForCode(int code) {
        // Reverse lookup: returns the label at the code's index. For example, 11 gives Response
        // Status, while a code not in ruleTypeCodes, such as 0, gives null.
        for (int i = 0; i < ruleTypeCodes.length; ++i) {
            if (code == ruleTypeCodes[i]) {
                return typeLabels[i];
            }
        }

        return null;
    }

    public final RewriteRule copy() {
        try {
            // Object.clone copies each field as is. Every field is a primitive or an immutable
            // String or Boolean, so the copy shares no mutable state. The class is Cloneable, so
            // Object.clone does not throw here.
            return (RewriteRule) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    public boolean isRequestRule() {
        // Host, path, URL and query param types always act on requests and Response Status never
        // does, whatever requestRule holds. Other types, such as headers and body, use the stored
        // flag.
        switch (ruleType) {
            case HOST:
            case PATH:
            case URL:
            case ADD_QUERY_PARAM:
            case REPLACE_QUERY_PARAM:
            case REMOVE_QUERY_PARAM:
                return true;
            case RESP_STATUS:
                return false;
            default:
                return requestRule;
        }
    }

    public boolean isResponseRule() {
        // Mirror of isRequestRule: the fixed types give the opposite answer, and the rest read
        // responseRule.
        switch (ruleType) {
            case HOST:
            case PATH:
            case URL:
            case ADD_QUERY_PARAM:
            case REPLACE_QUERY_PARAM:
            case REMOVE_QUERY_PARAM:
                return false;
            case RESP_STATUS:
                return true;
            default:
                return responseRule;
        }
    }

    // Derives and stores a default from the rule type when case sensitivity was never set.
    public final boolean resolveCaseSensitive() {
        // Once stored, the value is reused, so a later change of ruleType or matchValueRegex does
        // not alter it.
        if (caseSensitive == null) {
            if (ruleType != RewriteRule.BODY) {
                var pathOrHeaderApplicable = false;
                switch (ruleType) {
                    case HOST:
                    case PATH:
                    case URL:
                    case ADD_QUERY_PARAM:
                    case REPLACE_QUERY_PARAM:
                    case REMOVE_QUERY_PARAM:
                        pathOrHeaderApplicable = true;
                        break;

                    default:
                        pathOrHeaderApplicable = false;
                        break;
                }

                // Header and status types default to case-insensitive. Host, path, URL and query
                // types are case-sensitive unless matchValueRegex is set. For example, PATH
                // without regex gives true, PATH with regex gives false, and ADD_HEADER gives
                // false.
                if (pathOrHeaderApplicable == false || matchValueRegex == true) {
                    caseSensitive = false;
                    return caseSensitive;
                } else {
                    caseSensitive = true;
                    return caseSensitive;
                }
            }
            // Only body rules reach this line, and they default to case-sensitive.
            caseSensitive = true;
        }
        return caseSensitive;
    }

    @Override
    public Object clone() {
        // Delegates to copy, so clone returns null in the same case copy does.
        return copy();
    }
}
