/*
 * Holds the configured list of categories as a Lombok data bean whose equality also compares
 * superclass fields.
 */
package com.solsavo.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CategoryConfiguration extends AbstractConfiguration {
    private List<Category> categories = new ArrayList<Category>();
}
