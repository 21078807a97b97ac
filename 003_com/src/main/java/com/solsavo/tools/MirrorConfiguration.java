package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

import lombok.Generated;

public class MirrorConfiguration extends AbstractSelectedHostsToolConfiguration {

	private String savePath;

	@Override
	public boolean isToolEnabled() {
		return super.isToolEnabled() && savePath != null;
	}

	public void setSavePath(String savePath) {
		if (savePath == null || savePath.length() > 0) {
			this.savePath = savePath;
		} else {
			this.savePath = null;
		}
	}

	@Generated
	public MirrorConfiguration() {}

	@Generated
	public String getSavePath() {
		return savePath;
	}

	@Override
	@Generated
	public String toString() {
		return "MirrorTool.MirrorConfiguration(savePath=" + getSavePath() + ")";
	}

	@Override
	@Generated
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MirrorConfiguration other)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		String thisPath = getSavePath();
		String otherPath = other.getSavePath();
		if (thisPath == null ? otherPath != null : !thisPath.equals(otherPath)) {
			return false;
		}
		return true;
	}

	@Override
	@Generated
	protected final boolean canEqual(Object o) {
		return o instanceof MirrorConfiguration;
	}

	@Override
	@Generated
	public int hashCode() {
		int hashCode = super.hashCode();
		String path = getSavePath();
		return hashCode * 59 + (path == null ? 43 : path.hashCode());
	}

}
