package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

/**
 * The configuration of a simple filter tool: the enabled flag, the selected locations and whether
 * the tool applies only to them.
 */
public class SelectedHostsToolConfiguration extends AbstractSelectedHostsToolConfiguration {
}
