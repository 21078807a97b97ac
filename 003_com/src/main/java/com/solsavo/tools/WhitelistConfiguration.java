/*
 * Keeps the blacklist configuration's settings under a separate type used for the whitelist.
 */
package com.solsavo.tools;

public class WhitelistConfiguration extends BlacklistTool.BlacklistConfiguration {
	
}
