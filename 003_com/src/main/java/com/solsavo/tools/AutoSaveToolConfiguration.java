package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;

import lombok.Generated;

public class AutoSaveToolConfiguration extends AbstractEnabledToolConfiguration {
    private boolean enableOnStartup;
    private boolean saveLowMem;
    private boolean startOnMultiple;
    private String savePath;
    private int savePeriod;
    private String exporter;

    @Generated
    public AutoSaveToolConfiguration() {}

    @Generated
    public boolean isEnableOnStartup() {
        return this.enableOnStartup;
    }

    @Generated
    public boolean isSaveLowMem() {
        return this.saveLowMem;
    }

    @Generated
    public boolean isStartOnMultiple() {
        return this.startOnMultiple;
    }

    @Generated
    public String getSavePath() {
        return this.savePath;
    }

    @Generated
    public int getSavePeriod() {
        return this.savePeriod;
    }

    @Generated
    public String getExporter() {
        return this.exporter;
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
        return "AutoSaveTool.AutoSaveConfiguration(enableOnStartup=" + isEnableOnStartup() + ", saveLowMem="
                + isSaveLowMem() + ", startOnMultiple=" + isStartOnMultiple() + ", savePath=" + getSavePath()
                + ", savePeriod=" + getSavePeriod() + ", exporter=" + getExporter() + ")";
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AutoSaveToolConfiguration other)) {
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
        String path = getSavePath();
        String otherPath = other.getSavePath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        String exporterName = getExporter();
        String otherExporterName = other.getExporter();
        if (exporterName == null ? otherExporterName != null : !exporterName.equals(otherExporterName)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    protected final boolean canEqual(Object o) {
        return o instanceof AutoSaveToolConfiguration;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = (((super.hashCode() * 59 + (isEnableOnStartup() ? 79 : 97)) * 59 + (isSaveLowMem() ? 79 : 97))
                * 59 + (isStartOnMultiple() ? 79 : 97)) * 59 + getSavePeriod();
        String path = getSavePath();
        result = result * 59 + (path == null ? 43 : path.hashCode());
        String exporterName = getExporter();
        return result * 59 + (exporterName == null ? 43 : exporterName.hashCode());
    }
}
