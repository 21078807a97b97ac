/*
 * Read-only settings for one viewer entry: where it is configured, whether it is enabled, its name
 * and path, and an optional flag that may be null as well as true or false.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import lombok.Getter;

@Getter
public class ViewerConfig {

	private final AbstractProtocolBuffersViewer.ConfigLocation location;
	private final boolean		enabled;
	private final String		name;
	private final String		path;
	private final Boolean		optional;

	public ViewerConfig(AbstractProtocolBuffersViewer.ConfigLocation location, boolean enabled, String name, String path, Boolean optional) {
		this.location = location;
		this.enabled = enabled;
		this.name = name;
		this.path = path;
		this.optional = optional;
	}
}
