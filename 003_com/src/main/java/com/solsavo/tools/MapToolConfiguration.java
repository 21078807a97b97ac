package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class MapToolConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
    private @NonNull List<MapMapping> mappings = new ArrayList<>();

    @Override
    public Collection<? extends LocationMatch> getUsedLocations() {
        return getMappings();
    }

    @Generated
    public MapToolConfiguration() {}

    @Generated
    public @NonNull List<MapMapping> getMappings() {
        return this.mappings;
    }

    @Generated
    public void setMappings(@NonNull List<MapMapping> mappings) {
        if (mappings == null) {
            throw new NullPointerException("mappings is marked non-null but is null");
        }
        this.mappings = mappings;
    }

    @Override
    @Generated
    public String toString() {
        return "MapTool.MapConfiguration(mappings=" + getMappings() + ")";
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapToolConfiguration other)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        List list = getMappings();
        List otherList = other.getMappings();
        if (list == null ? otherList != null : !list.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    protected final boolean canEqual(Object o) {
        return o instanceof MapToolConfiguration;
    }

    @Override
    @Generated
    public int hashCode() {
        int hashCode = super.hashCode();
        List list = getMappings();
        return hashCode * 59 + (list == null ? 43 : list.hashCode());
    }
}
