/*
 * Holds the auto-save tool's settings as a Lombok data class built on a base configuration that
 * carries enabled state, with value equality, hashing and text form written out by hand. equals
 * checks identity and type, then defers to the base class for its own fields, then compares the
 * three flags, the period and the two strings with null-safe checks. hashCode folds the same
 * fields in the same order, so objects that compare equal hash alike.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;

import lombok.Data;

@Data
public class AutoSaveConfiguration extends AbstractEnabledToolConfiguration {
    private boolean enableOnStartup;
    private boolean saveLowMem;
    private boolean startOnMultiple;
    private String savePath;
    private int savePeriod;
    private String exporter;

    @Override
    public String toString() {
        return "AutoSaveTool.AutoSaveConfiguration(enableOnStartup=" + isEnableOnStartup() + ", saveLowMem=" + isSaveLowMem()
                + ", startOnMultiple=" + isStartOnMultiple() + ", savePath=" + getSavePath() + ", savePeriod=" + getSavePeriod()
                + ", exporter=" + getExporter() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The pattern binds other only when o is an AutoSaveConfiguration; a null argument fails
        // instanceof and returns false.
        if (!(o instanceof AutoSaveConfiguration other)) {
            return false;
        }
        // Base-class fields are compared before any local field, so two configurations that differ
        // only in inherited state are unequal.
        if (!super.equals(o)) {
            return false;
        }
        if (isEnableOnStartup() != other.isEnableOnStartup()) {
            return false;
        }
        if (isSaveLowMem() != other.isSaveLowMem()) {
            return false;
        }
        if (isStartOnMultiple() != other.isStartOnMultiple()) {
            return false;
        }
        if (getSavePeriod() != other.getSavePeriod()) {
            return false;
        }
        String thisSavePath = getSavePath();
        String otherSavePath = other.getSavePath();
        // Null-safe comparison: two null paths are equal, while null against a non-null path is
        // unequal.
        if (thisSavePath == null ? otherSavePath != null : !thisSavePath.equals(otherSavePath)) {
            return false;
        }
        String thisExporter = getExporter();
        String otherExporter = other.getExporter();
        if (thisExporter == null ? otherExporter != null : !thisExporter.equals(otherExporter)) {
            return false;
        }
        return true;
    }

    @Override
    protected final boolean canEqual(Object o) {
        return o instanceof AutoSaveConfiguration;
    }

    @Override
    public int hashCode() {
        // Each flag adds 79 when true and 97 when false at its position, so swapping which flag is
        // set changes the hash; savePeriod is added as its raw int value.
        int result = (((super.hashCode() * 59 + (isEnableOnStartup() ? 79 : 97)) * 59 + (isSaveLowMem() ? 79 : 97)) * 59
                + (isStartOnMultiple() ? 79 : 97)) * 59 + getSavePeriod();
        String thisSavePath = getSavePath();
        // A null string contributes the constant 43 in place of its hash.
        result = result * 59 + (thisSavePath == null ? 43 : thisSavePath.hashCode());
        String thisExporter = getExporter();
        return result * 59 + (thisExporter == null ? 43 : thisExporter.hashCode());
    }
}
