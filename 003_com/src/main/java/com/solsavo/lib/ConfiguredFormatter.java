package com.solsavo.lib;

/**
 * The formatter the program uses, with the default locale's formats. {@link #current()} gives each
 * thread its own instance.
 */
public class ConfiguredFormatter extends AbstractFormatter {
	private static final ThreadLocalHolder CURRENT = new ThreadLocalHolder();

	public static ConfiguredFormatter current() {
		return (ConfiguredFormatter) CURRENT.get();
	}
}
