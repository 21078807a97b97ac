package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Generated;

public class MapLocalMapping implements LocationMatch {
    private Location sourceLocation;
    private String dest;
    private boolean enabled = true;
    private boolean caseSensitive = true;

    private MapLocalMapping copyMapping() {
        try {
            return (MapLocalMapping)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public Location getLocation() {
        return this.sourceLocation;
    }

    @Generated
    public Location getSourceLocation() {
        return this.sourceLocation;
    }

    @Generated
    public String getDest() {
        return this.dest;
    }

    @Override
    @Generated
    public boolean isEnabled() {
        return this.enabled;
    }

    @Generated
    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    @Generated
    public void setSourceLocation(Location sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    @Generated
    public void setDest(String dest) {
        this.dest = dest;
    }

    @Override
    @Generated
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Generated
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapLocalMapping other)) {
            return false;
        }
        if (isEnabled() != other.isEnabled()) {
            return false;
        }
        if (isCaseSensitive() != other.isCaseSensitive()) {
            return false;
        }
        Location location = getSourceLocation();
        Location otherLocation = other.getSourceLocation();
        if (location == null ? otherLocation != null : !location.equals(otherLocation)) {
            return false;
        }
        String destination = getDest();
        String otherDestination = other.getDest();
        if (destination == null ? otherDestination != null : !destination.equals(otherDestination)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        int result = (59 + (isEnabled() ? 79 : 97)) * 59 + (isCaseSensitive() ? 79 : 97);
        Location location = getSourceLocation();
        result = result * 59 + (location == null ? 43 : location.hashCode());
        String destination = getDest();
        return result * 59 + (destination == null ? 43 : destination.hashCode());
    }

    @Override
    @Generated
    public String toString() {
        return "MapLocalTool.MapLocalConfiguration.MapLocalMapping(sourceLocation=" + getSourceLocation() + ", dest="
                + getDest() + ", enabled=" + isEnabled() + ", caseSensitive=" + isCaseSensitive() + ")";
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
