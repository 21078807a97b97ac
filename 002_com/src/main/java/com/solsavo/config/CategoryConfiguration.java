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
     * The list starts empty, never null.
     */
    private List<Category> categories = new ArrayList<>();

}
