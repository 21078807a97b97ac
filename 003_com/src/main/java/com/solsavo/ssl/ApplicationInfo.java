/*
 * Immutable holder for an application's bundle identifier, display name, executable path and
 * version, with Lombok generating a getter for every field, encodedData included.
 */
package com.solsavo.ssl;

import lombok.Getter;

@Getter
public final class ApplicationInfo {

	private final String version;
	private final String encodedData;
	private final String executablePath;
	private final String displayName;
	private final String bundleIdentifier;

	/**
	 * Arguments come in the order bundle identifier, display name, executable path, version. This
	 * differs from the field order above, so callers must follow this signature and not the
	 * declarations.
	 */
	public ApplicationInfo(final String bundleIdentifier, final String displayName, final String executablePath, final String version) {
		super();
		this.bundleIdentifier = bundleIdentifier;
		this.displayName = displayName;
		this.executablePath = executablePath;
		this.version = version;
		// encodedData ignores all four arguments, so every instance carries the same fixed string
		// of hexadecimal digit characters.
		encodedData = "3C3F786D6C2076657273696F6E3D22312E302220656E636F64696E673D225554462D38223F3E0A3C21444F435459504520706C697374205055424C494320222D2F2F4170706C652F2F44544420504C49535420312E302F2F454E222022687474703A2F2F7777772E6170706C652E636F6D2F445444732F50726F70657274794C6973742D312E302E647464223E0A3C706C6973742076657273696F6E3D22312E30223E0A3C61727261792F3E0A3C2F706C6973743E0A";
	}

}
