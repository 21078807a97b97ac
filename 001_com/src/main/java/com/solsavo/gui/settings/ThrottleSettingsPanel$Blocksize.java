package com.solsavo.gui.settings;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
enum ThrottleSettingsPanel$Blocksize {
	ONE_KB("  1 KB", 1),
	TEN_KB(" 10 KB", 10),
	HUNDRED_KB("100 KB", 100),
	ONE_MB("  1 MB", 1000),
	TEN_MB(" 10 MB", 10000),
	HUNDRED_MB("100 MB", 100000),
	ONE_GB("  1 GB", 1000000),
	TEN_GB(" 10 GB", 10000000),
	HUNDRED_GB("100 GB", 100000000),
	ONE_TB("  1 TB", 1000000000);

	private final String displayName;
	@Getter
	private final int value;

	@Override
	public final String toString() {
		return displayName;
	}
}
