package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Generated;

public class MapMapping implements LocationMatch {
    private Location sourceLocation;
    private Location destLocation;
    private boolean preserveHostHeader = false;
    private boolean enabled = true;

    private MapMapping copyMapping() {
        try {
            return (MapMapping)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public Location getLocation() {
        return this.getSourceLocation();
    }

    @Generated
    public Location getSourceLocation() {
        return this.sourceLocation;
    }

    @Generated
    public Location getDestLocation() {
        return this.destLocation;
    }

    @Generated
    public boolean isPreserveHostHeader() {
        return this.preserveHostHeader;
    }

    @Override
    @Generated
    public boolean isEnabled() {
        return this.enabled;
    }

    @Generated
    public void setSourceLocation(Location sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    @Generated
    public void setDestLocation(Location destLocation) {
        this.destLocation = destLocation;
    }

    @Generated
    public void setPreserveHostHeader(boolean preserveHostHeader) {
        this.preserveHostHeader = preserveHostHeader;
    }

    @Override
    @Generated
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapMapping other)) {
            return false;
        }
        if (isPreserveHostHeader() != other.isPreserveHostHeader()) {
            return false;
        }
        if (isEnabled() != other.isEnabled()) {
            return false;
        }
        Location source = getSourceLocation();
        Location otherSource = other.getSourceLocation();
        if (source == null ? otherSource != null : !source.equals(otherSource)) {
            return false;
        }
        Location destination = getDestLocation();
        Location otherDestination = other.getDestLocation();
        if (destination == null ? otherDestination != null : !destination.equals(otherDestination)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = (59 + (isPreserveHostHeader() ? 79 : 97)) * 59 + (isEnabled() ? 79 : 97);
        Location source = getSourceLocation();
        result = result * 59 + (source == null ? 43 : source.hashCode());
        Location destination = getDestLocation();
        return result * 59 + (destination == null ? 43 : destination.hashCode());
    }

    @Override
    @Generated
    public String toString() {
        return "MapTool.MapConfiguration.MapMapping(sourceLocation=" + getSourceLocation() + ", destLocation="
                + getDestLocation() + ", preserveHostHeader=" + isPreserveHostHeader() + ", enabled=" + isEnabled()
                + ")";
    }

    @Override
    public Object clone() {
        return this.copyMapping();
    }

    @Override
    public final LocationMatch copy() {
        return this.copyMapping();
    }
}
