/*
 * Checked exception for validator failures, such as a malformed line in validator output; its four
 * constructors mirror those of Exception.
 */
package com.solsavo.validator;

public class ValidatorException extends Exception {
    private static final long serialVersionUID = 6527538213334739390L;

    public ValidatorException() {
        super();
    }

    public ValidatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidatorException(String message) {
        super(message);
    }

    public ValidatorException(Throwable cause) {
        super(cause);
    }
}
