/*
 * Holds one validator message's position, identifiers, text and ERROR or WARNING kind; Lombok
 * @Data supplies the accessors, equals, hashCode and toString.
 */
package com.xk72.charles.validator;

import java.io.Serializable;

import lombok.Data;

/**
 * One validator message of a legacy serialized session (.chls).
 */
@Deprecated
@Data
public class ValidatorMessage implements Serializable {
    /**
     * Changing this value stops sessions serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 2785307781402113582L;
    private Integer line;
    private Integer col;
    private String messageId;
    private String message;
    private String explanation;
    private String source;
    private String context;
    private Type type;

    public enum Type {
        ERROR, WARNING
    }
}
