/*
 * Maps each TransactionField constant, by its ordinal, to a fixed case number from 1 to 10, so
 * code can switch on these numbers rather than on the enum itself. The table is filled once, by
 * the static initialiser, when the class loads.
 */
package com.solsavo.gui.session.tables;

// Lookup table from TransactionField constants to switch case numbers
final class TransactionFieldSwitchMap {
    /**
     * Sized from the current values() so every ordinal is a valid index; a constant not assigned
     * below keeps the default 0.
     */
    static final int[] $SwitchMap$com$solsavo$gui$session$tables$TransactionField = new int[TransactionField.values().length];

    static {
        // Each assignment has its own try, so a constant missing from TransactionField at run time
        // only leaves its slot at 0 while the rest are still filled.
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.ICON.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.HTTP_STATUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.HTTP_METHOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.HOST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.PATH.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.REQUEST_TIME.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.DURATION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.TOTAL_SIZE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.STATUS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solsavo$gui$session$tables$TransactionField[TransactionField.INFO.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
