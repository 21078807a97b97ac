package com.solsavo.tools;

import com.solsavo.config.AbstractConfiguration;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class PortForwardingConfiguration extends AbstractConfiguration {
	private boolean active;
	private @NonNull List<ProxyServerAddress> portForwardings = new ArrayList<>();

	@Generated
	public PortForwardingConfiguration() {}

	@Generated
	public boolean isActive() {
		return active;
	}

	@Generated
	public @NonNull List<ProxyServerAddress> getPortForwardings() {
		return portForwardings;
	}

	@Generated
	public void setActive(boolean active) {
		this.active = active;
	}

	@Generated
	public void setPortForwardings(@NonNull List<ProxyServerAddress> portForwardings) {
		if (portForwardings == null) {
			throw new NullPointerException("portForwardings is marked non-null but is null");
		}
		this.portForwardings = portForwardings;
	}

	@Override
	@Generated
	public String toString() {
		return "PortForwardingTool.PortForwardingConfiguration(active=" + isActive() + ", portForwardings=" + getPortForwardings() + ")";
	}

	@Override
	@Generated
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof PortForwardingConfiguration other)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		if (isActive() != other.isActive()) {
			return false;
		}
		List<ProxyServerAddress> thisForwardings = getPortForwardings();
		List<ProxyServerAddress> otherForwardings = other.getPortForwardings();
		if (thisForwardings == null ? otherForwardings != null : !thisForwardings.equals(otherForwardings)) {
			return false;
		}
		return true;
	}

	@Override
	@Generated
	protected final boolean canEqual(Object o) {
		return o instanceof PortForwardingConfiguration;
	}

	@Override
	@Generated
	public int hashCode() {
		int result = super.hashCode() * 59 + (isActive() ? 79 : 97);
		List<ProxyServerAddress> thisForwardings = getPortForwardings();
		return result * 59 + (thisForwardings == null ? 43 : thisForwardings.hashCode());
	}
}
