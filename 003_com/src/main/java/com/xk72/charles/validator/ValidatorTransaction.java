package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelVisitor;
import com.xk72.charles.model.Transaction;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The validation result node of a legacy serialized session (.chls): the validated transaction,
 * its validator messages and how the validation ended.
 */
@Deprecated
@Getter
@Setter
public class ValidatorTransaction extends ModelNode {
    private static final long serialVersionUID = -6412307283918640235L;
    private Transaction source;
    private String type;
    private boolean complete;
    private boolean failed;
    private boolean valid;
    private int errorCount;
    private int warningCount;
    private List<ValidatorMessage> errors;
    private List<ValidatorMessage> warnings;
    private Exception exception;

    @Override
    public void accept(ModelVisitor v) {
    }

    @Override
    public String toString() {
        return type;
    }
}
