package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.Locatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class MapLocalConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
	private @NonNull List<MapLocalEntry> mappings = new ArrayList<>();

	@Override
	public Collection<? extends Locatable> getUsedLocations() {
		return getMappings();
	}

	@Generated
	public MapLocalConfiguration() {}

	@Generated
	public @NonNull List<MapLocalEntry> getMappings() {
		return mappings;
	}

	@Generated
	public void setMappings(@NonNull List<MapLocalEntry> mappings) {
		if (mappings == null) {
			throw new NullPointerException("mappings is marked non-null but is null");
		}
		this.mappings = mappings;
	}

	@Override
	@Generated
	public String toString() {
		return "MapLocalTool.MapLocalConfiguration(mappings=" + getMappings() + ")";
	}

	@Override
	@Generated
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MapLocalConfiguration other)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		List<MapLocalEntry> thisMappings = getMappings();
		List<MapLocalEntry> otherMappings = other.getMappings();
		if (thisMappings == null ? otherMappings != null : !thisMappings.equals(otherMappings)) {
			return false;
		}
		return true;
	}

	@Override
	@Generated
	protected final boolean canEqual(Object o) {
		return o instanceof MapLocalConfiguration;
	}

	@Override
	@Generated
	public int hashCode() {
		int hashCode = super.hashCode();
		List<MapLocalEntry> thisMappings = getMappings();
		return hashCode * 59 + (thisMappings == null ? 43 : thisMappings.hashCode());
	}
}
