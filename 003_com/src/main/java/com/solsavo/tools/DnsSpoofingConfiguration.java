package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class DnsSpoofingConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

	private @NonNull List<DnsSpoof> spoofs = new ArrayList<>();

	@Override
	public Collection<? extends LocationMatch> getUsedLocations() {
		return getSpoofs();
	}

	@Generated
	public DnsSpoofingConfiguration() {}

	@Generated
	public @NonNull List<DnsSpoof> getSpoofs() {
		return spoofs;
	}

	@Generated
	public void setSpoofs(@NonNull List<DnsSpoof> spoofs) {
		if (spoofs == null) {
			throw new NullPointerException("spoofs is marked non-null but is null");
		}
		this.spoofs = spoofs;
	}

	@Override
	@Generated
	public String toString() {
		return "DNSSpoofingTool.DNSSpoofingConfiguration(spoofs=" + getSpoofs() + ")";
	}

	@Override
	@Generated
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DnsSpoofingConfiguration other)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		List thisSpoofs = getSpoofs();
		List otherSpoofs = other.getSpoofs();
		if (thisSpoofs == null ? otherSpoofs != null : !thisSpoofs.equals(otherSpoofs)) {
			return false;
		}
		return true;
	}

	@Override
	@Generated
	protected final boolean canEqual(Object o) {
		return o instanceof DnsSpoofingConfiguration;
	}

	@Override
	@Generated
	public int hashCode() {
		int hashCode = super.hashCode();
		List list = getSpoofs();
		return hashCode * 59 + (list == null ? 43 : list.hashCode());
	}

}
