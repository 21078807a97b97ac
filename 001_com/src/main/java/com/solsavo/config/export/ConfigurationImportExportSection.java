/*
 * Groups exporters into three sections, each with a display label read through the generated
 * getName.
 */
package com.solsavo.config.export;

import lombok.Getter;

@Getter
public enum ConfigurationImportExportSection {
	PROXY("Proxy"),
	TOOLS("Tools"),
	PREFERENCES("Preferences");
	
	private String name;

	private ConfigurationImportExportSection(String name) {
		this.name = name;
	}
}
