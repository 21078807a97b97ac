package com.solsavo.tools;

/**
 * Configuration for the blacklist tool.
 */
public class BlacklistToolConfiguration extends BlacklistTool.BlacklistConfiguration {
}
