package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper set, equality also includes the parent's generated equals.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class CategoryConfiguration extends AbstractConfiguration {

    /**
     * What a category condition compares its value with. CategoryCondition.toString relies on
     * this order.
     */
    public enum ConditionType {
        REQUEST_METHOD, RESPONSE_CODE, REQUEST_HEADER, RESPONSE_HEADER, TAG
    }

    /**
     * The list starts empty, never null.
     */
    private List<Category> categories = new ArrayList<>();

}
