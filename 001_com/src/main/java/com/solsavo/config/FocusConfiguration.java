package com.solsavo.config;

import lombok.Generated;

public class FocusConfiguration extends AbstractConfiguration {
	private HostSet hosts = new HostSet();
	@Override public void init(final Configuration configuration) {
		super.init(configuration);
		hosts.initialize();
	}
	@Generated public FocusConfiguration() {}
	@Generated public HostSet getHosts() { return hosts; }
	@Generated public void setHosts(HostSet hosts) { this.hosts = hosts; }
	@Override @Generated public String toString() {
		return "FocusConfiguration(hosts=" + getHosts() + ")";
	}
	@Override @Generated public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof FocusConfiguration other)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		final HostSet thisHosts = getHosts();
		final HostSet otherHosts = other.getHosts();
		if (thisHosts == null ? otherHosts != null : !thisHosts.equals(otherHosts)) {
			return false;
		}
		return true;
	}
	@Override @Generated protected final boolean canEqual(Object o) {
		return o instanceof FocusConfiguration;
	}
	@Override @Generated public int hashCode() {
		final int result = super.hashCode();
		final HostSet thisHosts = getHosts();
		return result * 59 + (thisHosts == null ? 43 : thisHosts.hashCode());
	}
}
