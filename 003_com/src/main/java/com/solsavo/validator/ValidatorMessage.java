/*
 * Holds one validator finding, an error or warning with an optional line, column, id, message
 * text, explanation, source and context; Lombok supplies accessors, equals and hashCode, while
 * toString is written here.
 */
package com.solsavo.validator;

import lombok.Data;

@Data
public final class ValidatorMessage
{
    private Integer line;
    private Integer column;
    private String messageId;
    private String message;
    private String explanation;
    private String source;
    private String context;
    private Type type;

    public ValidatorMessage()
    {
    }

    public ValidatorMessage(Type type)
    {
        this.type = type;
    }

    @Override
    public final String toString()
    {
        // Context "<p>" with message "bad" gives "<p> { bad }"; an empty non-null context is
        // returned alone, hiding the message, and with no context the message alone, possibly
        // null, is returned.
        if (context != null && context.length() > 0 && message != null) {
            return context + " { " + message + " }";
        } else if (context != null) {
            return context;
        } else {
            return message;
        }
    }


    public enum Type
    {
        ERROR, WARNING
    }
}
