package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;

import lombok.Generated;

public class AutoSaveConfiguration extends AbstractEnabledToolConfiguration {
    private boolean enableOnStartup;
    private boolean saveLowMem;
    private boolean startOnMultiple;
    private String savePath;
    private int savePeriod;
    private String exporter;

    @Generated
    public AutoSaveConfiguration() {}

    @Generated
    public boolean isEnableOnStartup() {
        return enableOnStartup;
    }

    @Generated
    public boolean isSaveLowMem() {
        return saveLowMem;
    }

    @Generated
    public boolean isStartOnMultiple() {
        return startOnMultiple;
    }

    @Generated
    public String getSavePath() {
        return savePath;
    }

    @Generated
    public int getSavePeriod() {
        return savePeriod;
    }

    @Generated
    public String getExporter() {
        return exporter;
    }

    @Generated
    public void setEnableOnStartup(boolean enableOnStartup) {
        this.enableOnStartup = enableOnStartup;
    }

    @Generated
    public void setSaveLowMem(boolean saveLowMem) {
        this.saveLowMem = saveLowMem;
    }

    @Generated
    public void setStartOnMultiple(boolean startOnMultiple) {
        this.startOnMultiple = startOnMultiple;
    }

    @Generated
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Generated
    public void setSavePeriod(int savePeriod) {
        this.savePeriod = savePeriod;
    }

    @Generated
    public void setExporter(String exporter) {
        this.exporter = exporter;
    }

    @Override
    @Generated
    public String toString() {
        return "AutoSaveTool.AutoSaveConfiguration(enableOnStartup=" + isEnableOnStartup() + ", saveLowMem=" + isSaveLowMem()
                + ", startOnMultiple=" + isStartOnMultiple() + ", savePath=" + getSavePath() + ", savePeriod=" + getSavePeriod() + ", exporter="
                + getExporter() + ")";
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AutoSaveConfiguration other)) {
            return false;
        }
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
    @Generated
    protected final boolean canEqual(Object o) {
        return o instanceof AutoSaveConfiguration;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = (((super.hashCode() * 59 + (isEnableOnStartup() ? 79 : 97)) * 59 + (isSaveLowMem() ? 79 : 97)) * 59
                + (isStartOnMultiple() ? 79 : 97)) * 59 + getSavePeriod();
        String thisSavePath = getSavePath();
        int result1 = result * 59 + (thisSavePath == null ? 43 : thisSavePath.hashCode());
        String thisExporter = getExporter();
        return result1 * 59 + (thisExporter == null ? 43 : thisExporter.hashCode());
    }
}
