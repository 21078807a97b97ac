package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class DnsSpoofingConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration
{
	private @NonNull List<DnsSpoof> spoofs;
	
	@Generated
	public DnsSpoofingConfiguration()
	{
		super();
		this.spoofs = new ArrayList<>();
	}

    @Override
    public Collection<? extends Location> getUsedLocations() {
        return getSpoofs();
    }

	@Generated
	public @NonNull List<DnsSpoof> getSpoofs()
	{
		return this.spoofs;
	}

	@Generated
	public void setSpoofs(@NonNull List<DnsSpoof> spoofs)
	{
		if (spoofs == null)
		{
			throw new NullPointerException("spoofs is marked non-null but is null");
		}
		this.spoofs = spoofs;
	}

	@Override
	@Generated
	public String toString()
	{
		return "DNSSpoofingTool.DNSSpoofingConfiguration(spoofs=" + getSpoofs() + ")";
	}

	@Override
	@Generated
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof DnsSpoofingConfiguration other))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}
		List thisSpoofs = getSpoofs();
		List otherSpoofs = other.getSpoofs();
		if (thisSpoofs == null ? otherSpoofs != null : !thisSpoofs.equals(otherSpoofs))
		{
			return false;
		}
		return true;
	}

	@Override
	@Generated
	protected final boolean canEqual(Object o)
	{
		return o instanceof DnsSpoofingConfiguration;
	}

	@Override
	@Generated
	public int hashCode()
	{
		int hashCode = super.hashCode();
		List thisSpoofs = getSpoofs();
		return hashCode * 59 + (thisSpoofs == null ? 43 : thisSpoofs.hashCode());
	}
}
