/*
 * Maps each SortOrder ordinal to a case number, ASCENDING 1, DESCENDING 2 and UNSORTED 3, for
 * switch statements over SortOrder; unlisted ordinals stay 0. Each assignment catches
 * NoSuchFieldError, so a missing constant leaves its slot at 0 instead of failing class
 * initialization.
 */
package com.solsavo.gui.lib.table;

import javax.swing.SortOrder;

final class SortOrderSwitchMap {

    static final int[] $SwitchMap$javax$swing$SortOrder = new int[SortOrder.values().length];

    static {
        try {
            $SwitchMap$javax$swing$SortOrder[SortOrder.ASCENDING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$javax$swing$SortOrder[SortOrder.DESCENDING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$javax$swing$SortOrder[SortOrder.UNSORTED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
